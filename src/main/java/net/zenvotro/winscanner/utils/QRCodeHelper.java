/*
 * Encodes strings into QR code bitmaps and decodes QR codes from bitmaps, using ZXing. Both
 * encoders reject empty text or a zero dimension. They add a UTF-8 charset hint only when some
 * character lies above 0xFF. Each matrix cell becomes a foreground or background color, and null
 * is returned when encoding throws. The second encoder also accepts hints from the caller. The
 * scanner converts a bitmap's pixels to luminance, binarizes them and returns the decoded text or
 * null.
 */
package net.zenvotro.winscanner.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * QR code Helper
 */
public class QRCodeHelper {

    private static final String TAG = QRCodeHelper.class.getSimpleName();


    /**
     * Any character above 0xFF selects UTF-8; text that stays within Latin-1 yields null and
     * leaves the charset choice to ZXing.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Colors of 0 fall back to black and white. The bitmap takes the matrix's width and height and
     * is filled row by row, so cell (x, y) sits at index y * width + x.
     */
    public static Bitmap createQRBitmap(String data, int widthPix, int heightPix, int highlight, int lowlight) {
        int foregroundColor = highlight == 0 ? Color.BLACK : highlight;
        int backgroundColor = lowlight == 0 ? Color.WHITE : lowlight;

        if (TextUtils.isEmpty(data) || widthPix == 0 || heightPix == 0) {
            WinLog.d(TAG, "can't generate QRCode image due to: "+ data + " w:" + widthPix + " h:" + heightPix);
            return null;
        }

        Bitmap bmp = null;

        MultiFormatWriter qrWriter = new MultiFormatWriter();
        try {

            String encoding = guessAppropriateEncoding(data);
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            if (encoding != null) {
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }
            BitMatrix matrix = qrWriter.encode(data, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            if (matrix != null) {

                int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
                for (int y = 0; y < matrix.getHeight(); y++) {
                    int offset = y * matrix.getWidth();
                    for (int x = 0; x < matrix.getWidth(); x++) {
                        pixels[offset + x] = matrix.get(x, y) ? foregroundColor : backgroundColor;
                    }
                }

                bmp = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
                bmp.setPixels(pixels, 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
            }
        } catch (WriterException e) {
        }
        return bmp;
    }


    /**
     * Works like the five-argument version but starts from the caller's hint table. When a charset
     * is chosen, it is written into that same table and replaces any CHARACTER_SET entry already
     * there. A null table is replaced by a fresh one.
     */
    public static Bitmap createQRBitmap(String data, int widthPix, int heightPix, int highlight, int lowlight,Hashtable<EncodeHintType,Object> hint) {
        int foregroundColor = highlight == 0 ? Color.BLACK : highlight;
        int backgroundColor = lowlight == 0 ? Color.WHITE : lowlight;

        if (TextUtils.isEmpty(data) || widthPix == 0 || heightPix == 0) {
            WinLog.d(TAG, "can't generate QRCode image due to: "+ data + " w:" + widthPix + " h:" + heightPix);
            return null;
        }

        Bitmap bmp = null;

        MultiFormatWriter qrWriter = new MultiFormatWriter();
        try {

            String encoding = guessAppropriateEncoding(data);
            Hashtable<EncodeHintType, Object> hints = hint;
            if(hints==null) hints = new Hashtable<>();
            if (encoding != null) {
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }
            BitMatrix matrix = qrWriter.encode(data, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            if (matrix != null) {

                int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
                for (int y = 0; y < matrix.getHeight(); y++) {
                    int offset = y * matrix.getWidth();
                    for (int x = 0; x < matrix.getWidth(); x++) {
                        pixels[offset + x] = matrix.get(x, y) ? foregroundColor : backgroundColor;
                    }
                }

                bmp = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
                bmp.setPixels(pixels, 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
            }
        } catch (WriterException e) {
        }
        return bmp;
    }


    /**
     * Returns null for a null or recycled bitmap, and also when no QR code is found or when its
     * checksum or format fails to decode.
     */
    public static String ScanQRCodeImage(Bitmap bmp)
    {
        if(bmp==null || bmp.isRecycled())
        {
            WinLog.d(TAG, "can't scan the bmp");
            return null;
        }
        String result = null;
        Map<DecodeHintType, String> map = new HashMap<DecodeHintType, String>();
        // Tells the decoder to read byte-mode text as UTF-8.
        map.put(DecodeHintType.CHARACTER_SET, "UTF-8");


        // Copies every ARGB pixel into one array of width * height entries, which the luminance
        // source reads as row-major; a 200 by 200 bitmap needs 40,000 ints.
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels);
        // HybridBinarizer turns luminance into black and white using local thresholds, which copes
        // with uneven lighting.
        BinaryBitmap bf = new BinaryBitmap(new HybridBinarizer(source));

        QRCodeReader qrCodeReader = new QRCodeReader();
        try {
            Result resultData = qrCodeReader.decode(bf, map);
            result = resultData.getText();
        } catch (NotFoundException | ChecksumException | FormatException e) {
        }
        return result;
    }


}
