/*
 * Demo launcher screen: its button starts WinScannerActivity for a result, a receiver registered
 * for the life of the activity prints the content of every scan-result broadcast, and
 * onActivityResult shows the returned content as a toast and decodes the returned image bytes.
 */
package net.zenvotro.winscanner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.zenvotro.winbase.widget.WinToast;

public class WinScannerMainActivity extends Activity {

    /**
     * Passed to startActivityForResult and compared in onActivityResult to pick out the scanner's
     * reply.
     */
    public static final int REQUEST_CODE_SCAN_QR = 0xf001;
    
    Button mScanBtn;
    
    /**
     * Logs every "net.zenvotro.scan.result" broadcast. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String content = intent.getStringExtra("content");
            System.out.println("广播接收扫描结果:" + content);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winscanner_activity_main);
        
        mScanBtn = (Button) findViewById(R.id.main_scan);
        mScanBtn.setOnClickListener(mScanOnClickListener);

        // The action string matches the one the scanner puts on its result broadcast, so this
        // receiver sees each scan result.
        IntentFilter filter = new IntentFilter("net.zenvotro.scan.result");
        registerReceiver(receiver, filter);
        
    }
    
    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver registered in onCreate does not
        // outlive the activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    View.OnClickListener mScanOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            gotoScannerActivity();
        }
    };
    
    private void gotoScannerActivity() {
        //启动扫描界面
        Intent it = new Intent();
        it.setClass(this,WinScannerActivity.class);
        startActivityForResult(it, REQUEST_CODE_SCAN_QR);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without a data Intent are ignored, so nothing is shown when the scanner returns
        // without extras.
        if (requestCode == REQUEST_CODE_SCAN_QR && data != null) {
            String content = data.getStringExtra("content");
            WinToast.show(this, content);
            
            byte[] image = data.getByteArrayExtra("bitmap");
            Bitmap barcode;
            if (image != null) {
                // The bytes are the JPEG thumbnail the scanner put in the bitmap extra, decoded
                // back into a Bitmap.
                barcode = BitmapFactory.decodeByteArray(image, 0, image.length, null);
                barcode.copy(Bitmap.Config.ARGB_8888, true);
            }
            
        }
    }
    
}
