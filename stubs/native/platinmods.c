/*
 * Stand-in for the native library "platinmods", which can't be had here. LoaderActivity only loads
 * it (System.loadLibrary) and calls no native member, so this library is empty.
 */
