// Small working replacement for videocache, written for this app: a local HTTP proxy on
// 127.0.0.1 that fetches the remote file, streams it to the player and keeps it in
// <cache dir>/video-cache under the name the FileNameGenerator gives. A fully cached url is
// handed out as a file:// url.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";
    private static final Pattern RANGE = Pattern.compile("(?i)^range:\\s*bytes=(\\d+)-");
    /**
     * Cached files here are never evicted, while the library by default trims its cache to a total
     * size limit.
     */
    private final File cacheDir;
    private final FileNameGenerator fileNameGenerator;
    private final ServerSocket serverSocket;

    private HttpProxyCacheServer(File cacheDir, FileNameGenerator fileNameGenerator) {
        this.cacheDir = cacheDir;
        this.fileNameGenerator = fileNameGenerator;
        cacheDir.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the cache proxy", e);
        }
        daemon(() -> {
            try {
                while (true) {
                    final Socket socket = serverSocket.accept();
                    daemon(() -> serve(socket));
                }
            } catch (IOException e) {
                Log.w(TAG, "proxy stopped", e);
            }
        });
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    private File cacheFile(String url) {
        return new File(cacheDir, fileNameGenerator.generate(url));
    }

    public String getProxyUrl(String url) {
        if (url == null || !url.startsWith("http")) {
            return url;
        }
        File file = cacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String[] request = reader.readLine().split(" ");
            long offset = 0;
            for (String line = reader.readLine(); line != null && line.length() > 0; line = reader.readLine()) {
                Matcher m = RANGE.matcher(line);
                if (m.find()) {
                    offset = Long.parseLong(m.group(1));
                }
            }
            String url = URLDecoder.decode(request[1].substring(1), "UTF-8");
            File file = cacheFile(url);
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            if (file.exists()) {
                serveFile(file, URLConnection.guessContentTypeFromName(url), offset, out);
            } else {
                // An uncached file is always sent from byte 0 with 200, ignoring any Range offset,
                // whereas the library also serves partial requests while it is still caching.
                fetch(url, file, out);
            }
        } catch (Exception e) {
            Log.w(TAG, "request failed", e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Streams the remote file to the player and into the cache; the cache is kept only when complete. */
    private void fetch(String url, File file, OutputStream out) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            head(out, code + " " + conn.getResponseMessage(), null, 0, "");
            out.flush();
            return;
        }
        long length = conn.getContentLength();
        head(out, "200 OK", conn.getContentType(), length, "");
        File part = File.createTempFile(file.getName(), ".download", cacheDir);
        InputStream in = conn.getInputStream();
        OutputStream cache = new FileOutputStream(part);
        byte[] buffer = new byte[8192];
        long total = 0;
        try {
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                cache.write(buffer, 0, n);
                total += n;
                if (out != null) {
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        // The player went away; the file is still fetched into the cache.
                        out = null;
                    }
                }
            }
        } finally {
            cache.close();
            in.close();
        }
        if ((length < 0 || total == length) && part.renameTo(file)) {
            Log.d(TAG, "cached " + url + " as " + file);
        } else {
            part.delete();
        }
        if (out != null) {
            out.flush();
        }
    }

    private static void serveFile(File file, String type, long offset, OutputStream out) throws IOException {
        long length = file.length();
        offset = Math.min(offset, length);
        if (offset > 0) {
            head(out, "206 Partial Content", type, length - offset, "Content-Range: bytes " + offset + "-" + (length - 1) + "/" + length + "\r\n");
        } else {
            head(out, "200 OK", type, length, "");
        }
        InputStream in = new FileInputStream(file);
        try {
            in.skip(offset);
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        out.flush();
    }

    private static void head(OutputStream out, String status, String type, long length, String extra) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\n" + (type != null ? "Content-Type: " + type + "\r\n" : "")
                + (length >= 0 ? "Content-Length: " + length + "\r\n" : "") + extra + "Connection: close\r\n\r\n").getBytes("UTF-8"));
    }

    public static class Builder {
        private final File cacheDir;
        /**
         * Stays null unless set, unlike the library's builder, which falls back to an MD5-based
         * name generator.
         */
        private FileNameGenerator fileNameGenerator;

        public Builder(Context context) {
            cacheDir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDir, fileNameGenerator);
        }
    }
}
