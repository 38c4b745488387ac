/*
 * Text helpers look a view up by id and set its text only when it is a TextView. Folding and
 * unfolding run a HeightAnimation that rewrites the view's layout height on every frame for 300
 * ms. imageDownload shares the sDownloading set with its worker threads, so each url has at most
 * one download in flight. The picture is written to a .tmp file, renamed into place, and reported
 * to the ImageGetter on the main thread through ThreadUtil's handler.
 */
package poly.net.zenvotro.wincrm.project.lining.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * View helpers of the screens: filling text views, toasts, folding panels, list heights and
 * pictures downloaded once into a local file.
 */
public class UIUtil {

    private static final int FOLD_DURATION = 300;

    /**
     * Where a picture is kept, and who hears when its download ended (the file, or null when it
     * failed). onDownloadFinish runs on the main thread.
     */
    public interface ImageGetter {
        File getLocalFile(String url);

        void onDownloadFinish(String url, File localFile);
    }

    /**
     * Urls with a download in flight; every access takes this set's own lock because worker
     * threads remove entries.
     */
    private static final Set<String> sDownloading = new HashSet<String>();

    public static TextView findTextView(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    public static ImageView findImageView(View parent, int id) {
        return (ImageView) parent.findViewById(id);
    }

    /**
     * Sets the text of the view with this id; does nothing when there is no such view.
     */
    public static void fillTextView(View parent, int id, CharSequence text) {
        if (parent != null) {
            setText(parent.findViewById(id), text);
        }
    }

    public static void fillTextView(Activity activity, int id, CharSequence text) {
        setText(activity.findViewById(id), text);
    }

    /**
     * Null views and views of other types are skipped, so a wrong id changes nothing.
     */
    private static void setText(View view, CharSequence text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public static void toastLong(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Folds the view up to nothing, then hides it.
     */
    public static void viewCollapse(final View view) {
        // The starting height is captured now; halfway through, a 200 px view is set to 100 px.
        final int from = view.getHeight();
        animateHeight(view, new HeightAnimation() {
            @Override
            int height(float t) {
                // The last frame comes with t at 1 and also returns height 0, so the view ends
                // hidden with a zero layout height.
                if (t >= 1) {
                    view.setVisibility(View.GONE);
                }
                return (int) (from * (1 - t));
            }
        });
    }

    /**
     * Shows the view and unfolds it to the height it had before it was folded; at the end it
     * takes its natural height again.
     */
    public static void viewExpand(final View view, final int height) {
        // Height 0 is set before the view is shown so the first frame does not flash it at full
        // size. Example: a height of 300 is 150 px halfway, then switches to WRAP_CONTENT.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, new HeightAnimation() {
            @Override
            int height(float t) {
                return t >= 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (height * t);
            }
        });
    }

    /**
     * Moves no pixels itself; on each frame it passes the interpolated time to height() and lays
     * out mView again. animateHeight sets mView before the animation starts.
     */
    private abstract static class HeightAnimation extends Animation {
        View mView;

        abstract int height(float t);

        @Override
        protected void applyTransformation(float t, Transformation tr) {
            mView.getLayoutParams().height = height(t);
            mView.requestLayout();
        }
    }

    private static void animateHeight(View view, HeightAnimation anim) {
        anim.mView = view;
        anim.setDuration(FOLD_DURATION);
        view.startAnimation(anim);
    }

    /**
     * Makes a list inside a scrolling screen as tall as all its rows and dividers, so that it
     * does not scroll on its own.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int total = 0;
        // Each row is built fresh without a recycled view and measured at the list's width, with
        // unlimited height so it reports its natural height.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 50 px with 2 px dividers and no padding give
        // 150 + 4 = 154 px. An empty adapter gives just the padding.
        params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }

    /**
     * The picture of the url from its local file, bounded to maxWidth x maxHeight. When there is
     * no local file yet, it returns null and downloads the file in the background (once per url
     * at a time), then calls getter.onDownloadFinish.
     */
    public static Bitmap imageDownload(final String url, final ImageGetter getter, int maxWidth, int maxHeight) {
        // A null local file means the getter has nowhere to keep the picture, so no download
        // starts.
        final File file = getter.getLocalFile(url);
        if (file == null) {
            return null;
        }
        if (file.exists()) {
            return Util.loadBitmapFromFile(file, maxWidth, maxHeight);
        }
        synchronized (sDownloading) {
            // add returns false while the url is already being fetched. Such a call starts
            // nothing, and only the first call's getter hears the result.
            if (!sDownloading.add(url)) {
                return null;
            }
        }
        new Thread("imageDownload") {
            @Override
            public void run() {
                File tmp = new File(file.getPath() + ".tmp");
                InputStream is = HttpUtil.httpGetStream(url);
                // The steps stop in order: no stream, a failed copy or a failed rename each give
                // false. Writing to .tmp first means the file.exists() test above only sees
                // finished downloads.
                final boolean ok = is != null && Util.saveStreamToFile(is, tmp) && tmp.renameTo(file);
                // The url is released before the callback is posted, so a call made from
                // onDownloadFinish can start a new download right away.
                synchronized (sDownloading) {
                    sDownloading.remove(url);
                }
                ThreadUtil.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getter.onDownloadFinish(url, ok ? file : null);
                    }
                });
            }
        }.start();
        return null;
    }
}
