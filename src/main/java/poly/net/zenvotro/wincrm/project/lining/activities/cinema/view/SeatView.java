/*
 * Draws one cinema section as a grid of seat bitmaps and maps touches on that grid back to seats.
 * init loads the icons and the screen size. setSection must come after setZoomChangeListener and
 * once this view has a parent that sits in a LinearLayout: it picks a scale, resizes the bitmaps
 * and sizes both this view and its parent. onDraw then paints every seat at its grid position.
 * onTouchEvent turns each touch into a cell index and reports the seat there to the
 * TouchMoveListener. The scale and the px/py offsets are shared by drawing and hit-testing, so
 * both agree on where each cell is.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.cinema.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Row;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Seat;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Section;

//绘制座位
public class SeatView extends View {
    /* 放映厅行数 */
    private int hang = 0;
    /* 放映厅列数 */
    private int lie = 0;
    /**
     * Screen size in pixels, read in init; only the width feeds the zoom calculation.
     */
    public int width;
    public int height;
    /**
     * Left and top offset of the seat grid inside the view: half the scaled target icon size, so
     * the icon's margin is split evenly on both sides.
     */
    public int px;
    public int py;
    // 是否设置新的行列
    boolean isFirstLoad = true;
    /**
     * Scaled seat bitmaps actually drawn, rebuilt by every setSection call.
     */
    Bitmap bt_navigate;
    Bitmap seat_canselect;
    Bitmap seat_selected;
    Bitmap seat_unselect;
    Bitmap seat_related;
    Bitmap seat_null;
    /**
     * Native size of the target icon, and that size scaled by the same factor as the seats.
     */
    public int target_original_width;
    public int target_original_height;
    public int target_width;
    public int target_height;

    /**
     * Linear cell index of the last touch, or -1 when the touch was outside the grid.
     */
    public int oldClick = -1;
    int newClick;

    /**
     * Set again on each press; while false, moves are not reported.
     */
    public boolean canmove = true;

    /**
     * Bitmaps at native resource size; the source for each rescale.
     */
    Bitmap bitmap_selected;
    Bitmap bitmap_canselect;
    Bitmap bitmap_related;
    Bitmap bitmap_unselect;
    Bitmap bitmap_null;

    /**
     * Native size of dot_selected, taken as the unscaled seat size, and the scaled seat size used
     * for layout, drawing and hit-testing.
     */
    public int origiseatsize_width;
    public int origiseatsize_height;
    public int seatsize_width;
    public int seatsize_height;
    Context context;
    private ZoomChangeListener OnZoomChangeListener = null;
    public TouchMoveListener OnTouchMoveListener = null;
    Section section;

    public SeatView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void setSection(Section se) {
        // 重置放映厅和座位信息
        isFirstLoad = true;
        lie = se.maxcolumn;
        hang = se.maxrow;
        this.section = se;// 把选中的分区缓存起来
        // 设置映厅时，透视图变化
        double zoom_temp1 = (width * 1.0 - origiseatsize_width - target_original_width) / lie / origiseatsize_width;
        if (zoom_temp1 > 1)
            zoom_temp1 = 1;

        seatsize_width = (int) (origiseatsize_width * zoom_temp1);
        seatsize_height = (int) (origiseatsize_height * zoom_temp1);

        seat_selected = Bitmap.createScaledBitmap(bitmap_selected, seatsize_width, seatsize_height, true);
        seat_canselect = Bitmap.createScaledBitmap(bitmap_canselect, seatsize_width, seatsize_height, true);
        seat_related = Bitmap.createScaledBitmap(bitmap_related, seatsize_width, seatsize_height, true);
        seat_null = Bitmap.createScaledBitmap(bitmap_null, seatsize_width, seatsize_height, true);
        seat_unselect = Bitmap.createScaledBitmap(bitmap_unselect, seatsize_width, seatsize_height, true);


        // Integer math scales the icon by the seat ratio, e.g. 40*20/40 = 20.
        target_width = target_original_width * seatsize_width / origiseatsize_width;
        target_height = target_original_height * seatsize_height / origiseatsize_height;

        RelativeLayout.LayoutParams parma = new RelativeLayout.LayoutParams(
                seatsize_width * lie + target_width, seatsize_height * hang
                + target_height);

        parma.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.setLayoutParams(parma);

        // Assumes the parent's layout params are LinearLayout params; the parent is resized to
        // exactly the grid plus the icon margin.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ((View) getParent())
                .getLayoutParams();
        param.width = seatsize_width * lie + target_width;
        param.height = seatsize_height * hang + target_height;
        ((View) getParent()).setLayoutParams(param);
        // The width difference equals target_width, so px = target_width/2 (e.g. 10 for a 20 px
        // icon).
        px = (param.width - seatsize_width * lie) / 2;
        py = (param.height - seatsize_height * hang) / 2;

        // No null check here, so a listener must be registered before the first setSection call.
        OnZoomChangeListener.ZoomChange(seatsize_width, seatsize_height);
        // 重新布局容器，调节出座位图
        this.requestLayout();
        this.invalidate();
    }

    /**
     * The context is cast to Activity to read display metrics, so this view can only be built from
     * an Activity context.
     */
    public void init() {
        bt_navigate = BitmapFactory.decodeResource(getResources(), R.drawable.target_icon);
        target_original_width = bt_navigate.getWidth();
        target_original_height = bt_navigate.getHeight();

        bitmap_selected = BitmapFactory.decodeResource(getResources(), R.drawable.dot_selected);
        bitmap_canselect = BitmapFactory.decodeResource(getResources(), R.drawable.dot_canselect);
        bitmap_related = BitmapFactory.decodeResource(getResources(), R.drawable.related);
        bitmap_null = BitmapFactory.decodeResource(getResources(), R.drawable.dot_null);
        bitmap_unselect = BitmapFactory.decodeResource(getResources(), R.drawable.dot_unselect);

        // Every seat state is drawn at dot_selected's native size, so the other dot images are
        // assumed to share that base size.
        origiseatsize_width = bitmap_selected.getWidth();
        origiseatsize_height = bitmap_selected.getHeight();

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.width = dm.widthPixels;
        this.height = dm.heightPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure spec and always takes the exact grid size computed in
        // setSection.
        this.setMeasuredDimension(seatsize_width * lie + target_width,
                seatsize_height * hang + target_height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制屏幕和座位
        System.out.println("poly seatview draw");
        // Reports the zoom once more on the first draw after each setSection, when the layout has
        // been applied.
        if (isFirstLoad) {
            OnZoomChangeListener.ZoomChange(seatsize_width, seatsize_height);
            isFirstLoad = false;
        }
        drawsection(canvas, section);
    }

    /**
     * Before setSection, hang is 0, so the loop never runs and the null section is never read.
     */
    private void drawsection(Canvas canvas, Section section) {
        int seatNumInRow;
        for (int i = 0; i < hang; i++) {
            Row se = section.getRow(i);
            seatNumInRow = se.seats.size();
            for (int j = 0; j < seatNumInRow; j++) {
                final Seat seat = se.getSeat(j);
                drawSeat(seat, canvas);
            }

        }

    }

    /**
     * Status "ok" with type "shuangren" and any status other than "ok" both draw seat_null. An
     * "ok" seat with no seatType, or with a value not listed below, is drawn as selectable;
     * booked, locked, selled and repair all share the unselect image.
     */
    private void drawSeat(final Seat seat, Canvas canvas) {
        Bitmap bitmap = null;
        if (seat.status.equals("ok")) {

            if (seat.type.equals("shuangren")) {
                bitmap = seat_null;
            } else {



            /* 座位未选中 */
                bitmap = seat_canselect;
                if (null != seat.seatType) {
                    if (seat.seatType.equals("selected")) {
                        bitmap = seat_selected;
                    } else if (seat.seatType.equals("booked")) {
                        bitmap = seat_unselect;
                    } else if (seat.seatType.equals("locked")) {
                        bitmap = seat_unselect;
                    } else if (seat.seatType.equals("selled")) {
                        bitmap = seat_unselect;
                    } else if (seat.seatType.equals("repair")) {
                        bitmap = seat_unselect;
                    } else if (seat.status.equals("ok")) {
                        bitmap = seat_canselect;
                    } else {
                        bitmap = seat_unselect;
                    }
                }
            }
        } else {
            bitmap = seat_null;
        }

        if (bitmap != null) {
            drawBitMap(bitmap, canvas, seat);
        }
    }

    /**
     * yCoord is the column and xCoord the row. Example: yCoord 3, seat width 20, px 10 gives x =
     * 70.
     */
    private void drawBitMap(Bitmap bitmap, Canvas canvas, Seat seat) {
        if (bitmap != null && seat != null) {
            canvas.drawBitmap(bitmap, seat.yCoord * seatsize_width + px, seat.xCoord * seatsize_height
                    + py, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 根据触点的行数列数返回触点下的座位
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // A press starts a new gesture: it re-enables move tracking and reports the seat under
            // the finger, if there is one.
            case MotionEvent.ACTION_DOWN:
                canmove = true;
                oldClick = getClickPoint(event);
                System.out.println("tag +  seatview down" + oldClick);
                Seat seatt = getClickSeat(oldClick);
                if (seatt != null) {
                    if (OnTouchMoveListener != null) {
                        OnTouchMoveListener.touchchange(seatt);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (canmove) {
                    newClick = getClickPoint(event);
                    System.out.println("tag +   seatview  move" + newClick);
                    // A gesture that began outside the grid takes its first in-grid cell as the
                    // starting cell, so that cell is not reported.
                    if (oldClick == -1) {
                        oldClick = newClick;
                    }
                    //当touch点位置改变的时候才修改座位
                    if (oldClick != newClick) {
                        Seat sea = getClickSeat(newClick);
                        if (sea != null) {
                            if (OnTouchMoveListener != null) {
                                OnTouchMoveListener.touchchange(sea);
                            }
                        }
                        oldClick = newClick;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                System.out.println("tag +  seatview  up");
                oldClick = getClickPoint(event);
                break;
        }
        // Every event is consumed, so the view keeps receiving MOVE and UP events for the gesture.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    /**
     * Converts a touch into index row*maxcolumn + column. Example: x 75, px 10, width 20 gives
     * column 3; y 50, py 10, height 20 gives row 2; with 20 columns the index is 43. Points
     * outside the row and column ranges give -1.
     */
    private int getClickPoint(MotionEvent event) {
        int n = (int) ((event.getX() - px) / seatsize_width);
        int m = ((int) ((event.getY() - py) / seatsize_height));
        if (n >= 0 && n < section.maxcolumn && m >= 0 && m < section.maxrow) {
            return m * section.maxcolumn + n;
        } else {
            return -1;
        }
    }

    /**
     * Reverses getClickPoint. For -1, Java gives -1 % 20 = -1 and -1 / 20 = 0, so the column check
     * fails and null is returned. The column is used as a position in the row's seat list, so the
     * list must hold one entry per column in order.
     */
    private Seat getClickSeat(int seatpoint) {
        int n = seatpoint % section.maxcolumn;
        int m = seatpoint / section.maxcolumn;
        if (m >= 0 && m < section.maxrow && n >= 0 && n < section.getRow(m).seats.size()) {
            return section.getRow(m).getSeat(n);
        } else {
            return null;
        }
    }

    public void setZoomChangeListener(ZoomChangeListener listener) {
        OnZoomChangeListener = listener;
    }

    /**
     * Receives the scaled seat width and height after each setSection call and on the first draw
     * after it.
     */
    public interface ZoomChangeListener {
        public void ZoomChange(int w, int h);
    }

    public void setTouchMoveListener(TouchMoveListener listener) {
        OnTouchMoveListener = listener;
    }

    /**
     * Receives the seat under the finger on press and each time the finger enters a different
     * cell.
     */
    public interface TouchMoveListener {
        public void touchchange(Seat s);
    }

}
