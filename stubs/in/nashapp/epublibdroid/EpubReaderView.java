// Stand-in for the EPUB reader view of the epublibdroid library (package in.nashapp.epublibdroid),
// which no registry here serves. Written under exactly the names EpubReaderActivity and
// EpubReaderListener use (obscured members l, i and the listener e_2 with a..g, not decoded): a
// WebView that opens an EPUB file (a zip: META-INF/container.xml names the OPF package, whose spine
// lists the chapters in reading order) and shows one XHTML chapter at a time.
package in.nashapp.epublibdroid;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EpubReaderView extends WebView {

    /**
     * The reader's callbacks. This stand-in calls g(chapter) each time a chapter is shown and
     * d(url) when a link that leads out of the book is tapped; the others are never called.
     */
    public interface e_2 {
        void a();

        void b();

        void c(int x, int y, float pageW, float pageH);

        void d(String url);

        void e();

        void f(Boolean visible);

        void g(int index);
    }

    private static final String TAG = "EpubReaderView";

    private final List<File> chapters = new ArrayList<>();
    private File bookDir;
    private int chapter = -1;
    private int pendingScrollY = 0;
    private e_2 listener;

    public EpubReaderView(Context context) {
        this(context, null);
    }

    public EpubReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setAllowFileAccess(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openLink(request.getUrl().toString());
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return openLink(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (pendingScrollY > 0) {
                    view.scrollTo(0, pendingScrollY);
                }
                pendingScrollY = 0;
            }
        });
    }

    public void setEpubReaderListener(e_2 listener) {
        this.listener = listener;
    }

    /**
     * Opens the EPUB file at the path: unpacks it into the app's cache and reads its chapter list.
     * A file that is not a readable EPUB leaves the reader empty (and logs why).
     */
    public void l(String path) {
        chapters.clear();
        chapter = -1;
        try {
            File book = new File(path);
            File dir = new File(getContext().getCacheDir(),
                    "epub/" + Integer.toHexString((book.getAbsolutePath() + book.lastModified()).hashCode()));
            unzip(book, dir);
            bookDir = dir;
            File opf = new File(dir, rootFilePath(new File(dir, "META-INF/container.xml")));
            chapters.addAll(spine(opf));
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + path, e);
        }
    }

    /**
     * Shows the chapter at the given spine index, scrolled down by the given number of pixels once
     * it has loaded. An index outside the book does nothing.
     */
    public void i(int index, int scrollY) {
        if (index < 0 || index >= chapters.size()) {
            return;
        }
        File file = chapters.get(index);
        String html;
        try {
            html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + file, e);
            return;
        }
        chapter = index;
        pendingScrollY = scrollY;
        loadDataWithBaseURL("file://" + file.getAbsolutePath(), html, "application/xhtml+xml", "UTF-8", null);
        if (listener != null) {
            listener.g(index);
        }
    }

    /** A link to a chapter of this book opens that chapter; any other link goes to the listener. */
    private boolean openLink(String url) {
        if (bookDir != null && url.startsWith("file://")) {
            String path = url.substring("file://".length());
            int cut = path.indexOf('#');
            if (cut >= 0) {
                path = path.substring(0, cut);
            }
            File target = new File(decode(path)).getAbsoluteFile();
            try {
                target = target.getCanonicalFile();
            } catch (IOException ignored) {
            }
            for (int n = 0; n < chapters.size(); n++) {
                if (chapters.get(n).equals(target)) {
                    i(n, 0);
                    return true;
                }
            }
        }
        if (listener != null) {
            listener.d(url);
        }
        return true;
    }

    private static void unzip(File book, File dir) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipFile zip = new ZipFile(book)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                // Entries may not leave the book's folder.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (InputStream in = zip.getInputStream(entry); OutputStream o = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        o.write(buffer, 0, read);
                    }
                }
            }
        }
    }

    /** The full-path of the first rootfile that container.xml lists. */
    private static String rootFilePath(File container) throws Exception {
        try (InputStream in = new FileInputStream(container)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "rootfile".equals(localName(parser.getName()))) {
                    String path = parser.getAttributeValue(null, "full-path");
                    if (path != null) {
                        return path;
                    }
                }
            }
        }
        throw new IOException("container.xml names no rootfile");
    }

    /** The spine's chapters in reading order, as files beside the OPF package. */
    private static List<File> spine(File opf) throws Exception {
        Map<String, String> manifest = new HashMap<>();
        List<String> order = new ArrayList<>();
        try (InputStream in = new FileInputStream(opf)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = localName(parser.getName());
                if ("item".equals(name)) {
                    String id = parser.getAttributeValue(null, "id");
                    String href = parser.getAttributeValue(null, "href");
                    if (id != null && href != null) {
                        manifest.put(id, href);
                    }
                } else if ("itemref".equals(name)) {
                    String idref = parser.getAttributeValue(null, "idref");
                    if (idref != null) {
                        order.add(idref);
                    }
                }
            }
        }
        File base = opf.getParentFile();
        List<File> files = new ArrayList<>();
        for (String idref : order) {
            String href = manifest.get(idref);
            if (href != null) {
                files.add(new File(base, decode(href)).getCanonicalFile());
            }
        }
        return files;
    }

    private static String localName(String name) {
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    private static String decode(String href) {
        try {
            return URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return href;
        }
    }
}
