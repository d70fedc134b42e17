// Stand-in for PRDownloader (com.downloader), which no registry serves: download(url, dir, file)
// .build().start(listener) really fetches the URL into that file on a worker thread, then calls the
// listener on the main looper.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class PRDownloader {
    private PRDownloader() {
    }

    public static Request download(String url, String dirPath, String fileName) {
        return new Request(url, dirPath, fileName);
    }

    public static final class Request {
        private final String url;
        private final String dirPath;
        private final String fileName;

        Request(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public Request build() {
            return this;
        }

        public int start(OnDownloadListener listener) {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    File dir = new File(dirPath);
                    dir.mkdirs();
                    try (InputStream in = new URL(url).openStream();
                         OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    main.post(listener::onDownloadComplete);
                } catch (Exception e) {
                    main.post(() -> listener.onError(new Error(e)));
                }
            }, "PRDownloader").start();
            // The id here is the URL's hash alone, so two downloads of one URL into different
            // files get the same id; PRDownloader derives its id from the URL, directory and file
            // name together.
            return url.hashCode();
        }
    }
}
