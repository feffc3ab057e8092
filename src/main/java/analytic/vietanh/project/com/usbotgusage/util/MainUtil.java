/*
 * Stateless static helpers for the file browser: shortening labels, reading a file as UTF-8 text,
 * pulling text out of a PDF with the com.lowagie library, and finding a MIME type from a file
 * name's extension.
 */
package analytic.vietanh.project.com.usbotgusage.util;

import analytic.vietanh.project.com.usbotgusage.constant.Defind;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class MainUtil {
    /**
     * Cuts a name longer than Defind.LENGTH_TEXT to its first Defind.LENGTH_TEXT characters.
     */
    public static String cutString(String name) {
        // A name exactly LENGTH_TEXT long is kept whole, and no ellipsis is added to a cut one.
        if (name.length() > Defind.LENGTH_TEXT) {
            return name.substring(0, Defind.LENGTH_TEXT);
        }
        return name;
    }

    /**
     * The whole file as UTF-8 text; what could be read before an IOException, which is printed.
     */
    public static String fileToString(Context context, String filePath) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            FileInputStream in = new FileInputStream(filePath);
            byte[] buffer = new byte[0x1000];
            int read;
            // read gives -1 at end of file, and only the bytes actually read are copied, so a
            // short last chunk adds no padding.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Byte sequences that are not valid UTF-8 become replacement characters rather than an
        // error.
        return new String(out.toByteArray(), Charset.forName("UTF-8"));
    }

    /**
     * The text of every page, one line break after each; what could be read before an error,
     * which is printed.
     */
    public static String readPDFFile(String filePath) {
        StringBuilder text = new StringBuilder();
        try {
            PdfReader reader = new PdfReader(filePath);
            PdfTextExtractor extractor = new PdfTextExtractor(reader);
            // PDF pages are numbered from 1, hence the inclusive bound.
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                text.append(extractor.getTextFromPage(page)).append("\n");
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    /**
     * The MIME type of the file's extension, in any case; null for an extension with none.
     */
    public static String getMimetype(File file) {
        String name = file.getName();
        // With no dot, lastIndexOf gives -1 and the +1 makes the whole name the extension: "noext"
        // is looked up as "noext", ".profile" as "profile" and "Photo.JpEg" as "jpeg".
        String extension = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
