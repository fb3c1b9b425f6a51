import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper: Maven puts no AAR on a class path, so this unzips the classes.jar (and libs/*.jar)
 * of every AAR in each source folder into its class folder. Arguments: pairs of AAR folder and
 * class folder.
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        for (int i = 0; i + 1 < args.length; i += 2) {
            File[] aars = new File(args[i]).listFiles((dir, name) -> name.endsWith(".aar"));
            if (aars == null) {
                continue;
            }
            Path target = Path.of(args[i + 1]);
            for (File aar : aars) {
                try (ZipFile zip = new ZipFile(aar)) {
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        String name = entry.getName();
                        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                            unzipClasses(zip.getInputStream(entry).readAllBytes(), target);
                        }
                    }
                }
            }
        }
    }

    private static void unzipClasses(byte[] jar, Path target) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.isDirectory() || !entry.getName().endsWith(".class")) {
                    continue;
                }
                Path out = target.resolve(entry.getName());
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
