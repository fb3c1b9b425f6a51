package com.ralneria;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public final class LoaderActivity extends Activity {

    // Counts the single-character pieces handed out for the message text
    private static int charCount = 0;

    private static int tokenIndex = 53;

    public static void DoSmth(Context context) {
        try {
            ll();
            showMessage(context, 0x3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String upperD() {
        charCount++;
        return "D";
    }

    private static String upperP() {
        charCount++;
        return "P";
    }

    private static String lowerA() {
        charCount++;
        return "a";
    }

    private static String lowerC() {
        charCount++;
        return "c";
    }

    private static String lowerD() {
        charCount++;
        return "d";
    }

    private static String lowerE() {
        charCount++;
        return "e";
    }

    private static String lowerH() {
        charCount++;
        return "h";
    }

    private static String lowerI() {
        charCount++;
        return "i";
    }

    private static String lowerL() {
        charCount++;
        return "l";
    }

    private static String lowerM() {
        charCount++;
        return "m";
    }

    private static String lowerN() {
        charCount++;
        return "n";
    }

    private static String lowerO() {
        charCount++;
        return "o";
    }

    private static String lowerP() {
        charCount++;
        return "p";
    }

    private static String lowerR() {
        charCount++;
        return "r";
    }

    private static String lowerS() {
        charCount++;
        return "s";
    }

    private static String lowerT() {
        charCount++;
        return "t";
    }

    private static String lowerW() {
        charCount++;
        return "w";
    }

    private static String lowerX() {
        charCount++;
        return "x";
    }

    private static String space() {
        charCount++;
        return " ";
    }

    private static String dot() {
        charCount++;
        return ".";
    }

    private static void showMessage(Context context) {
        token();
    }

    private static void showMessage(Context context, int dui) {
        final String _content = upperD() + lowerO() + lowerN() + lowerT() + space() + lowerD()
                + lowerO() + lowerW() + lowerN() + lowerL() + lowerO() + lowerA()
                + lowerD() + space() + lowerM() + lowerO() + lowerD() + space()
                + lowerO() + lowerN() + space() + lowerO() + lowerT() + lowerH()
                + lowerE() + lowerR() + space() + lowerS() + lowerI() + lowerT()
                + lowerE() + space() + lowerE() + lowerX() + lowerC() + lowerE()
                + lowerP() + lowerT() + space() + upperP() + lowerL()
                + lowerA() + lowerT() + lowerI() + lowerN() + lowerM() + lowerO()
                + lowerD() + lowerS() + dot() + lowerC() + lowerO() + lowerM();
        Toast.makeText(context, _content, Toast.LENGTH_LONG).show();
    }

    public static void ll() {
        // Load the native library through a posted task with no delay
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.loadLibrary("platinmods");
            }
        }, 0L);
    }

    private static String token() {
        tokenIndex++;
        return Character.toString('M');
    }

}
