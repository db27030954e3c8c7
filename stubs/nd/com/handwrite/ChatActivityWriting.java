// Stands in for the maker's handwriting library's ChatActivityWriting: a drawing pad (mode 0 scrawl, 1 writing);
// the drawing is saved as a PNG in the cache and returned as the result's data Uri.
package nd.com.handwrite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ChatActivityWriting extends Activity {
    private static final String MODE = "mode";
    private Pad mPad;

    public static void startForResult(Activity activity, String background, int mode, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChatActivityWriting.class).putExtra(MODE, mode),
                requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPad = new Pad(this);
        setContentView(mPad);
    }

    /** Saves the drawing and returns it. */
    public void done() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(mPad.getWidth(), 1), Math.max(mPad.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(mPad.path, mPad.paint);
        File file = new File(getCacheDir(), "writing_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (mPad.path.isEmpty()) {
            super.onBackPressed();
        } else {
            done();
        }
    }

    static class Pad extends View {
        final Path path = new Path();
        final Paint paint = new Paint();

        Pad(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
            paint.setColor(Color.BLACK);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }
}
