/*
 * Hands out one lazily created Downloader; the private constructor blocks any other instances.
 */
package app.download;

public class Downloader {

    private static Downloader instance = null;

    public static Downloader getInstance(){
        if (instance == null){
            instance = new Downloader();
        }
        return instance;
    }

    private Downloader(){
    }
}
