/*
 * Renders text as a CODE_128 barcode bitmap with ZXing, and can stack a strip of the same text
 * below the bars. The encode path picks a character-set hint and turns the bit matrix into colored
 * pixels. It returns null on empty input or when encoding fails. The text path measures the string
 * and centers it in a strip three text-heights tall. The merge step stacks both images and
 * recycles them.
 */
package net.zenvotro.winscanner.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * QR code,one dimensional code,text Helper
 */
public class ODCodeHelper {

    private static final String TAG = ODCodeHelper.class.getSimpleName();


    /**
     * Returns UTF-8 when any character lies above 0xFF, and otherwise null so that no charset hint
     * is set; for example "abc" gives null, while a CJK character gives UTF-8.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    public static Bitmap createODBitmap(String data, int widthPix, int heightPix, int highlight, int lowlight,boolean isshowContent) {
        Bitmap bmp = null;
        if(!isshowContent){
            bmp = createODBitmap(data, widthPix, heightPix, highlight, lowlight);
        }else{
            Bitmap Codebmp = createODBitmap(data, widthPix, heightPix, highlight, lowlight);
            // The text strip is drawn only when the barcode exists; a null here makes
            // mixtureBitmap return null too. The strip's width follows widthPix, and the third
            // argument carries the text color.
            Bitmap Bitmapbmp = Codebmp == null ? null
                    : creatCodeBitmap(data, widthPix, highlight == 0 ? Color.BLACK : highlight);
            bmp = mixtureBitmap(Codebmp, Bitmapbmp);
        }
        return bmp;
    }

    public static Bitmap createODBitmap(String data, int widthPix, int heightPix, int highlight, int lowlight) {

        // A value of 0 selects the default, so fully transparent black cannot be requested as a
        // color.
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
            BitMatrix matrix = qrWriter.encode(data, BarcodeFormat.CODE_128, widthPix, heightPix, hints);
            if (matrix != null) {

                // Pixels are row-major: cell (x, y) lands at index y * width + x, using the
                // matrix's own size rather than the requested one.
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

    protected static Bitmap creatCodeBitmap(String str, int w , int h ) {
        Bitmap bitMap = null;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(24);
        paint.setColor(h);

        Rect rect = new Rect();
        paint.getTextBounds(str,0,str.length(),rect);
        // Centers the text horizontally: with w of 300 and a text 100 pixels wide, x is 100. Text
        // wider than w gives a negative x and is cut off on both sides.
        int x = (w - (rect.right-rect.left))/2;
        // The strip is three text-heights tall, with the baseline halfway down; an 18-pixel text
        // gives a 54-pixel strip and a y of 27.
        int rh = (rect.bottom - rect.top)*3;
        int y = rh/2;

        bitMap = Bitmap.createBitmap(w, rh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitMap);
        canvas.drawText(str, x, y, paint);

        return bitMap;
    }

    protected static Bitmap mixtureBitmap(Bitmap first, Bitmap second) {
        if (first == null || second == null) {
            return null;
        }
        int width = Math.max(first.getWidth(), second.getWidth());
        int height = first.getHeight() + second.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(first, 0, 0, null);
        cv.drawBitmap(second, 0, first.getHeight(), null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();

        // Both inputs are recycled after drawing, so callers must not reuse them; on the null
        // branch above, neither input is recycled.
        first.recycle();
        second.recycle();
        return newBitmap;
    }


}
