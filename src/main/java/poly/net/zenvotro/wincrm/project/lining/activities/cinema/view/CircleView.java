/*
 * Draws a magnified 3x3 view of seats around a center seat from a Section, over a background
 * bitmap, and handles touches inside that view. onDraw places one status icon per existing seat,
 * labels selected seats, and labels a nearby seat found by getPromtSeat. Touches are turned into a
 * cell index by getClickPoint and into a Seat by getClickSeat: dragging to a new cell reports that
 * seat to the TouchchangeListener, and a tap on the same cell offers the seat to the
 * SelectSeatListener. setSection must be called before a non-null seat is drawn or touched,
 * because those paths read section without a check. The view also sets the canmove flag of a
 * SeatView sibling with id hall in its RelativeLayout parent.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.cinema.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Seat;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Section;

public class CircleView extends View {
    private int seatsize_width, seatsize_height;
    /**
     * Static, so every instance shares the value written by the most recent init; onMeasure uses
     * it as the view's width and height.
     */
    public static int boundsize;
    private Section section;
    private Seat seat;

    public void setSection(Section section) {
        this.section = section;
    }

    public void setSeat(Seat seat) {
        this.seat = seat;
        invalidate();
        canmove = true;
    }

    public void setOnSelectSeatListener(SelectSeatListener l) {
        this.onSelectSeatListener = l;
    }

    public void setOnTouchchangeListener(TouchchangeListener l) {
        this.touchchangelistenr = l;
    }

    private SelectSeatListener onSelectSeatListener;
    private TouchchangeListener touchchangelistenr;
    Bitmap bitmap_bound, bitmap_selected, bitmap_canselect, bitmap_unselect, bitmap_related, bitmap_null;

    float px, py;// 3x3座位格在背景框内的偏移
    boolean ismove = false;
    /**
     * Cleared after one drag recentering and set again only by setSeat, so each drag step waits
     * for the listener to supply the new center.
     */
    boolean canmove = true;
    Context context;

    public CircleView(Context context, int x, int y) {
        super(context);
        this.context = context;
        init();
    }

    public CircleView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CircleView(Context c, AttributeSet attrs) {
        super(c, attrs);
        this.context = c;
        init();
    }

    /**
     * The grid is centered inside the background: px = (boundsize - 3 * seat width) / 2, so a
     * 300-pixel background with 60-pixel seats gives an offset of 60. All seat icons are taken to
     * be the size of the selected-seat bitmap.
     */
    private void init() {
        bitmap_bound = BitmapFactory.decodeResource(getResources(), R.drawable.zoomin_bg);
        bitmap_selected = BitmapFactory.decodeResource(getResources(), R.drawable.dot_zoomin_selected);
        bitmap_canselect = BitmapFactory.decodeResource(getResources(), R.drawable.dot_zoomin_unselect);
        bitmap_related = BitmapFactory.decodeResource(getResources(), R.drawable.related);
        bitmap_null = BitmapFactory.decodeResource(getResources(), R.drawable.dot_zoomin_null);
        bitmap_unselect = BitmapFactory.decodeResource(getResources(), R.drawable.dot_zoomin_cantselect);
        seatsize_width = bitmap_selected.getWidth();
        seatsize_height = bitmap_selected.getHeight();

        boundsize = bitmap_bound.getHeight();
        px = (boundsize - seatsize_width * cut) / 2;
        py = (boundsize - seatsize_height * cut) / 2;
    }

    /**
     * Looks in the center seat's row at column yCoord, then yCoord + 1, then yCoord - 1, and
     * returns the first usable seat getSeatIncolumn finds there. Because k starts at 0, the center
     * position itself is tried first. Returns null if none of them yields a seat.
     */
    private Seat getPromtSeat() {
        int midx = seat.xCoord;
        int midy = seat.yCoord;
        int i = midx;
        for (int k = 0; k < 2; k++) {
            int j = midy + k;
            Seat promSeat = getSeatIncolumn(section.getSeat(i, j));
            if (promSeat != null) {
                return promSeat;
            }
            if (k != 0) {
                j = midy - k;
                promSeat = getSeatIncolumn(section.getSeat(i, j));
                if (promSeat != null) {
                    return promSeat;
                }
            }
        }
        return null;
    }

    /**
     * If the given seat is unusable, tries the same column one row before it and then one row
     * after it. Returns null when neither works.
     */
    private Seat getSeatIncolumn(Seat seat) {
        if (seat == null) {
            return null;
        }
        int i = seat.xCoord;
        int j = seat.yCoord;
        if (!checkSeat(seat)) {
            if (checkSeat(section.getSeat(i - 1, j))) {
                seat = section.getSeat(i - 1, j);
            } else if (checkSeat(section.getSeat(i + 1, j))) {
                seat = section.getSeat(i + 1, j);
            } else {
                seat = null;
            }
        }
        return seat;
    }

    private boolean checkSeat(Seat seat) {
        // A usable seat has status "ok" and is not of type "shuangren"; null counts as unusable.
        return seat != null && seat.status.equals("ok") && !seat.type.equals("shuangren");
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (seat == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        int texsize = context.getResources().getDimensionPixelSize(R.dimen.seat_textsize);
        paint.setTextSize(texsize);

        canvas.drawBitmap(bitmap_bound, 0, 0, null);

        // xCoord selects the row, which becomes the vertical pixel offset, and yCoord selects the
        // column, which becomes the horizontal pixel offset.
        int i = Integer.valueOf(seat.xCoord);       //i---count vertically    j--- count horizonally
        int j = Integer.valueOf(seat.yCoord);
        for (int m = i - 1; m < i + 2; m++) {
            for (int n = j - 1; n < j + 2; n++) {
                Seat seat = section.getSeat(m, n);
                if (seat != null) {
                    // Cells are indexed relative to the center: for center (5, 10), seat (4, 11)
                    // lands in grid row 0, column 2, at (px + 2 * width, py). Positions where
                    // section has no seat are left empty.
                    drawSeat(seat, canvas, px + (n - j + 1) * seatsize_width, py + (m - i + 1) * seatsize_height);
                    if (seat.status.equals("ok") && "selected".equals(seat.seatType)) {
                        canvas.drawText(seat.row + "排" + seat.column + "号", px + (n - j + 1) * seatsize_width, py + ((m - i + 1) * seatsize_height + texsize / 2), paint);
                    }
                }
            }
        }
        drawPromtSeat(canvas, texsize, paint);
    }

    /**
     * Drawn after the grid so this label appears on top of the seat icons, using the same
     * coordinate mapping as onDraw.
     */
    private void drawPromtSeat(Canvas canvas, int texsize, Paint paint) {

        int i = Integer.valueOf(seat.xCoord);
        int j = Integer.valueOf(seat.yCoord);

        Seat promtSeat = getPromtSeat();
        if (promtSeat != null) {

            canvas.drawText(promtSeat.row + "排" + promtSeat.column + "号",

                    px + (promtSeat.yCoord - j + 1) * seatsize_width,

                    py + ((promtSeat.xCoord - i + 1) * seatsize_height + texsize / 2), paint);
        }
    }

    /**
     * 按座位状态选取图标并画在(x, y)处
     */
    private void drawSeat(Seat seat, Canvas canvas, float x, float y) {
        Bitmap bitmap;
        // Any seat whose status is not "ok" gets the null icon, as do "shuangren" seats. For
        // usable seats, seatType picks the icon: "selected" shows as selected; "booked", "locked",
        // "selled" and "repair" show as unavailable; any other value, or no seatType at all, shows
        // as selectable.
        if (seat.status.equals("ok")) {
            if (seat.type.equals("shuangren")) {
                bitmap = bitmap_null;
            } else {
                bitmap = bitmap_canselect;
                if (seat.seatType != null) {
					String seatType = seat.seatType;
					if (seatType.equals("selected")) {
						bitmap = bitmap_selected;
					} else if (seatType.equals("booked")) {
						bitmap = bitmap_unselect;
					} else if (seatType.equals("locked")) {
						bitmap = bitmap_unselect;
					} else if (seatType.equals("selled")) {
						bitmap = bitmap_unselect;
					} else if (seatType.equals("repair")) {
						bitmap = bitmap_unselect;
					} else if (seat.status.equals("ok")) {
						bitmap = bitmap_canselect;
					} else {
						bitmap = bitmap_unselect;
					}
				}
            }
        } else {
            bitmap = bitmap_null;

        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x, y, null);
        }

    }

    /**
     * Converts using densityDpi / 160 and rounds by adding 0.5: 10 dp at 480 dpi gives 10 * 3 +
     * 0.5, which truncates to 30. Any exception yields 0.
     */
    public static int dip2px(Context context, int dpValue) {
        try {
            final float scale = context.getResources().getDisplayMetrics().densityDpi;
            return (int) (dpValue * scale / 160.0f + 0.5f);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the measured size with a square the size of the background bitmap, whatever the
        // parent requested.
        setMeasuredDimension(boundsize, boundsize);
    }

    /**
     * Static, so the cell pressed at ACTION_DOWN is shared across all instances; -1 means the
     * touch was outside the grid.
     */
    static int oldClick = -1;
    int newClick;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Assumes the parent is a RelativeLayout containing a SeatView with id hall; the cast
        // would fail otherwise.
        SeatView c = (SeatView) ((RelativeLayout) getParent()).findViewById(R.id.hall);
        int i = event.getAction();
        switch (i) {
            case MotionEvent.ACTION_DOWN:
                ismove = false;
                // While the finger is down the hall's canmove is false; a drag onto a new cell or
                // the release sets it back to true.
                c.canmove = false;
                oldClick = getClickPoint(event);

                System.out.println("tag + circle down" + oldClick);
                break;
            case MotionEvent.ACTION_MOVE:
                newClick = getClickPoint(event);
                if (oldClick == -1) {
                    oldClick = newClick;
                }
                // Only a change of cell counts as movement, so jitter inside one cell neither
                // recenters the view nor cancels a tap.
                if (oldClick == newClick || !canmove)
                    break;
                System.out.println("tag + circle move");
                ismove = true;
                oldClick = newClick;
                c.canmove = true;
                Seat sss = getClickSeat(newClick);
                if (sss != null) {
                    seat = sss;
                    if (touchchangelistenr != null) {
                        canmove = false;
                        touchchangelistenr.onTouchMove(seat);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                c.canmove = true;
                newClick = getClickPoint(event);
                System.out.println("tag + circle up" + newClick);
                // A tap is a release on the same cell where the press began with no cell change in
                // between; unusable seats are ignored just as checkSeat would reject them.
                if (oldClick == newClick && !ismove) {
                    Seat ss = getClickSeat(newClick);
                    if (ss == null || !ss.status.equals("ok") || ss.type.equals("shuangren"))
                        break;
                    if (onSelectSeatListener != null) {
                        if (onSelectSeatListener.selectSeat(ss)) {
                            this.invalidate();
                            c.invalidate();
                        }
                    }
                }
                break;
        }
        return true;
    }

    // 触点在3x3格中的序号，落在格外时返回-1
    private int getClickPoint(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Example: with px and py of 60 and 60-pixel seats, a touch at (150, 200) gives column 1
        // and row 2, so the index is 2 * 3 + 1 = 7.
        int j = (int) ((x - px) / seatsize_width);
        int i = (int) ((y - py) / seatsize_height);
        if (j < 0 || j >= cut || i < 0 || i >= cut) {
            return -1;
        }
        return i * cut + j;
    }

    /**
     * Turns the index back into grid row and column, then offsets them by the center seat minus
     * one. For index 7 and center (5, 10), that gives row 6 and position 10, which is read with
     * section.getRow(6).getSeat(10). An index of -1 gives a column of -1, so the result is null.
     * Seats that fall outside maxrow or past the end of the row also return null.
     */
    private Seat getClickSeat(int seatpoint) {
        int j = seatpoint % cut;
        int i = seatpoint / cut;
        Seat ss = null;
        if (i >= 0 && i < cut && j >= 0 && j < cut && seat != null) {
            int m = Integer.valueOf(seat.xCoord);
            int n = Integer.valueOf(seat.yCoord);
            i = i + (m - 1);
            j = j + (n - 1);
            if (i >= 0 && i < section.maxrow && j >= 0 && j < section.getRow(i).seats.size()) {
                ss = section.getRow(i).getSeat(j);
            }
        }
        return ss;
    }

    private static final int cut = 3;

    public interface TouchchangeListener {
        public void onTouchMove(Seat seat);
    }

    public interface SelectSeatListener {
        public boolean selectSeat(Seat seat);
    }
}
