/*
 * Shows a cinema's member ticket screen, where the user picks a date tab, a film and a show time,
 * sets a ticket count and goes on to ordering. On each resume the activity re-reads the bound
 * members for the current cinema and the schedule held by TicketData. setData re-indexes that
 * schedule into dates and dateFilmMap, and filterDates and sortDates then trim and order the
 * dates. The date tabs, the film spinner and the schedule spinner are refilled from that index
 * through getFilmsByDate and getSchedules. The chosen film and show time are handed on to the
 * order screen through LocalData and an intent extra.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.zenvotro.winbase.widget.WinToast;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import poly.net.zenvotro.wincrm.R;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.component.view.tab.WinTabHost;
import poly.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Cinema;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.SelectCinemaActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.HavingTicketListActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketData;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketOrderActivity;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Film;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.FilmShowTime;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.Result601;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol.TicketItem;
import poly.net.zenvotro.wincrm.project.lining.util.DateUtils;
import poly.net.zenvotro.wincrm.project.lining.util.LocalData;
import poly.net.zenvotro.wincrm.project.lining.util.StatAgent;
import poly.net.zenvotro.wincrm.project.lining.util.Util;

public class MemberCardActivity extends WinStatBaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    
    /**
     * Request code passed to startActivityForResult when the bind-member screen is opened from the
     * add-member button.
     */
    public static final int REQ_AUTH_MEMBERCARD_REQCODE = 1111;
    
    private TitleBarView bar;
    private Spinner filmSpinner, scheduleSpinner;
    /**
     * All three adapters are the same generic MySpinnerAdapter; each row is drawn according to the
     * item's runtime type.
     */
    private MySpinnerAdapter filmAdapter, dateAdapter, scheduleAdapter;
    private LayoutInflater inflater;
    /**
     * Schedule snapshot taken from TicketData in onResume; when it is null, none of the date, film
     * or schedule views are filled.
     */
    private Result601 result601;

    private Button buyTicketBTN, addMemberBtn;
    private TextView ticketAmountTV, ticketPlusTV, ticketMinusTV;
    private TextView tv_myorders;
    private TextView tv_cinemaName;
    private TextView tv_memberInfo;
    private LinearLayout llMemberLayout;
    private LinearLayout noMemberLayout;
    /**
     * Date tab that is currently selected. It is set only when onResume builds the first tab, so
     * tab clicks rely on at least one tab having been built.
     */
    private TextView selectedTv;

    /**
     * Distinct date strings in yyyy-MM-dd form, rebuilt by setData and then filtered and sorted in
     * onResume; only the first three become tabs.
     */
    public ArrayList<String> dates = new ArrayList<String>();
    //key是date
    public HashMap<String, HashMap<String, ArrayList<FilmShowTime>>> dateFilmMap = new HashMap<String, HashMap<String,ArrayList<FilmShowTime>>>();

    /**
     * Date of the selected tab, used as the key into dateFilmMap whenever films or schedules are
     * looked up.
     */
    private String date;

    private LinearLayout layout_date;
    /** 会员信息 */
    private List<MemberInfo> members;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        inflater = LayoutInflater.from(this);
        setContentView(R.layout.member_card_layout);
        llMemberLayout = (LinearLayout) findViewById(R.id.ll_member_ticket);
        noMemberLayout = (LinearLayout) findViewById(R.id.ll_no_member);
        tv_myorders = (TextView) findViewById(R.id.tv_myorders);
        tv_memberInfo = (TextView) findViewById(R.id.tv_memberinfo);
        tv_cinemaName = (TextView) findViewById(R.id.tv_cinema);
        addMemberBtn = (Button) findViewById(R.id.btn_add_member);

        addMemberBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MemberCardActivity.this, MemberOAuth2Activity.class);
                // Bind results are not read from an intent here; onResume re-reads the members on
                // return and switches the layouts accordingly.
                startActivityForResult(intent, REQ_AUTH_MEMBERCARD_REQCODE);
                StatAgent.addClickEventWithPOI(MemberCardActivity.this, "2001");
            }
        });

        tv_myorders.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(MemberCardActivity.this, HavingTicketListActivity.class));
                StatAgent.addClickEventWithPOI(MemberCardActivity.this, "2004");
            }
        });

        tv_memberInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
                // Members are re-read on every click, so a card bound since the last resume is
                // taken into account.
                members = MemberPersist.getMembers(LocationHelper.getPOI(MemberCardActivity.this));
                if(members != null && members.size() != 0){
                    startActivity(new Intent(MemberCardActivity.this, MemberInfoActivity.class));
                    StatAgent.addClickEventWithPOI(MemberCardActivity.this, "2004");
                }else {
                	
                    WinToast.show(MemberCardActivity.this, "您还未绑定过会员卡");
                }
            }
        });

        layout_date = (LinearLayout) findViewById(R.id.ll_date);

        filmSpinner = (Spinner) findViewById(R.id.spin_film);
        scheduleSpinner = (Spinner) findViewById(R.id.spin_film_schedule);
        dateAdapter = new MySpinnerAdapter();
        filmAdapter = new MySpinnerAdapter();
        filmSpinner.setAdapter(filmAdapter);
        filmSpinner.setOnItemSelectedListener(this);
        scheduleAdapter = new MySpinnerAdapter();
        scheduleSpinner.setAdapter(scheduleAdapter);
        scheduleSpinner.setOnItemSelectedListener(this);

        ticketAmountTV = (TextView) findViewById(R.id.tv_ticket_amount);
        // Ticket count starts at 2. The plus, minus and buy handlers parse this text, so it must
        // always hold a plain integer.
        ticketAmountTV.setText("2");
        ticketPlusTV = (TextView) findViewById(R.id.btn_ticket_amount_plus);
        ticketPlusTV.setOnClickListener(this);
        ticketMinusTV = (TextView) findViewById(R.id.btn_ticket_amount_minus);
        ticketMinusTV.setOnClickListener(this);
        buyTicketBTN = (Button) findViewById(R.id.btn_buyticket);
        buyTicketBTN.setOnClickListener(this);

        initTitleBar();
    }

    private void initTitleBar() {
        bar = (TitleBarView) findViewById(R.id.title_bar);
        bar.setTitle(getResources().getString(R.string.tab_title_member));
        bar.setViceTitle(CinemaManager.getInstance().getCinemaName(this));
        bar.setBackRes(R.drawable.arrow_left_white);
        bar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.setViceTitleVisible();
        bar.setViceTitle(CinemaManager.getInstance().getCinemaName(this));
        //如果有多个影院可以切换，才显示按钮
        if (CinemaManager.getInstance().getEffectCinemaNum() > 1) {
            bar.setRightRes(R.drawable.cinema_icon);
            bar.setRightBtnVisiable(View.VISIBLE);
        }

        bar.setRightBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MemberCardActivity.this, SelectCinemaActivity.class);
                startActivity(intent);
            }
        });
        bar.setViceTitleVisible();
        bar.setViceTitle(CinemaManager.getInstance().getCinemaName(this));

    }

    @Override
    protected void onResume() {
        super.onResume();

        //切换
        bar.setViceTitle(CinemaManager.getInstance().getCinemaName(this));
        // Ticket type is reset on every resume, so screens opened from here see this value even if
        // another screen changed it.
        TicketData.setTicketType("1");

        // Members are keyed by the current cinema's POI, so switching cinemas can switch between
        // the member and no-member layouts.
        members = MemberPersist.getMembers(LocationHelper.getPOI(this));
        if (members != null && members.size() > 0) {
            noMemberLayout.setVisibility(View.GONE);
            llMemberLayout.setVisibility(View.VISIBLE);
            tv_cinemaName.setText(CinemaManager.getInstance().getCinemaName(this));
        } else {
            noMemberLayout.setVisibility(View.VISIBLE);
            llMemberLayout.setVisibility(View.GONE);
        }

        result601 = TicketData.getResult601();
        if (result601 != null) {
            setData(result601);

            // Weight 1 with zero width makes every date tab take an equal share of the row.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

            // Old tabs are removed first, because each resume rebuilds them from a fresh schedule.
            layout_date.removeAllViews();
            filterDates();
            sortDates();
            //只显示3 天内的日期;
            int num = 3;
            if (dates.size() <= 3) {
                num = dates.size();
            }
            for (int i = 0; i < num; i++) {
                TextView tv = new TextView(this);
                tv.setText(neededDate(dates.get(i)));
                tv.setTag(dates.get(i));
                tv.setGravity(Gravity.CENTER);
                tv.setLayoutParams(param);
                tv.setBackgroundResource(R.drawable.member_date_btn);
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Un-highlights the previous tab before marking the clicked one, so only
                        // one tab looks selected.
                        selectedTv.setSelected(false);
                        selectedTv.setTextColor(getResources().getColor(R.color.text_global_general));
                        v.setSelected(true);
                        selectedTv = (TextView)v;
                        date =(String) selectedTv.getTag();
                        ArrayList<Film> films = getFilmsByDate(date);
                        // Films for the new date replace the spinner contents. The first film is
                        // then selected so its schedule can be loaded straight away.
                        filmAdapter.setItems(films);
                        //默认选择第一个影片
                        filmSpinner.setSelection(0);
                        //得到Film,然后查询排期
                        Film film = (Film)filmSpinner.getSelectedItem();
                        if (film != null) {
                            ArrayList<FilmShowTime> schedules = getSchedules(date, film.id);
                            scheduleAdapter.setItems(schedules);
                        }
                    }
                });
                
                // The first tab, which is the earliest date after sorting, is selected by default
                // and sets date.
                if(i == 0) {
                    tv.setSelected(true);
                    selectedTv = tv;
                    date = (String)selectedTv.getTag();
                }
                
                layout_date.addView(tv);
            }
            // Performs the same film and schedule load as a tab click, for the default date. The
            // buttons are enabled only once a film was found.
            if (!Util.isEmpty(date)) {
                filmAdapter.setItems(getFilmsByDate(date));
                //默认选择第一个影片
                filmSpinner.setSelection(0);
                //得到Film,然后查询排期
                Film film = (Film)filmSpinner.getSelectedItem();
                if (film != null) {
                    scheduleAdapter.setItems(getSchedules(date, film.id));
                    enableButtons();
                }
            }
        }
    }
    /**
     * 过滤出3天内的日期,1,2,3天内
     */
    private void filterDates() {

        String aftertomorrow = DateUtils.afterTomorrow();
        for (int i=0; i<dates.size(); i++) {
            if (dates.get(i).compareTo(aftertomorrow) > 0) {
                dates.remove(i);
                i--;
            }
        }
    }
    //对日期排序升序
    private void sortDates() {
        // Sorts ascending by parsed date. The comparator returns the difference in seconds cast to
        // int, so a left date one day later than the right gives 86400 and a positive result. An
        // unparseable date makes its comparison return 0.
        Collections.sort(dates, new Comparator<String>() {

            @Override
            public int compare(String l, String r) {
                String ldate = l;
                String rdate = r;
                int i = 0;
                long diff = 0;
                SimpleDateFormat datef = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    long first = datef.parse(ldate).getTime();
                    long second = datef.parse(rdate).getTime();
                    diff = (first - second) / 1000;
                    i = (int)diff;
                }catch (ParseException e) {
                    e.printStackTrace();
                }
                return i;
            }
        });
    }

    /**
     * Null checks let these run before onCreate has looked up the views.
     */
    private void disableButtons() {
        if (ticketMinusTV != null) {
            ticketMinusTV.setEnabled(false);
        }
        if (ticketPlusTV != null) {
            ticketPlusTV.setEnabled(false);
        }
        if (buyTicketBTN != null) {
            buyTicketBTN.setEnabled(false);
        }
    }

    private void enableButtons() {
        if (ticketMinusTV != null) {
            ticketMinusTV.setEnabled(true);
        }
        if (ticketPlusTV != null) {
            ticketPlusTV.setEnabled(true);
        }
        if (buyTicketBTN != null) {
            buyTicketBTN.setEnabled(true);
        }
    }


    /**
     * 把Result601中的影片时刻表改为由日期来索引，并排除当天已过的场次
     */
    @SuppressLint("SimpleDateFormat")
    public void setData(Result601 result601) {

        dates.clear();

        //list 中的日期是不重复的
        for (Film film : result601.films) {
            for (FilmShowTime showTime : film.showTimes) {
                //跳过当天已经开始的场次
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
                String currentDate = sdfDate.format(new Date());

                if (showTime.date.compareTo(currentDate) == 0) {
                    String time = showTime.time;
                    // Only times longer than five characters are checked. Their HH:mm prefix is
                    // compared as a string, so with the clock at 14:30 a time of 13:00:00 gives
                    // 13:00, which sorts before 14:30 and is skipped. Shorter times on today's
                    // date are always kept.
                    if (time.length() > 5) {
                        String timeStr = showTime.time.substring(0, 5);

                        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
                        String currentTime = sdfTime.format(new Date());
                        if (timeStr.compareTo(currentTime) < 0) {
                            continue;
                        }
                    }
                }


                // Index by date, then by film id, then by the list of show times, keeping the
                // order in which show times come in the result.
                if (!dates.contains(showTime.date)) {
                    dates.add(showTime.date);
                    dateFilmMap.put(showTime.date, new HashMap<String, ArrayList<FilmShowTime>>());
                }

                HashMap<String, ArrayList<FilmShowTime>> filmScheduleMap = dateFilmMap.get(showTime.date);
                if (!filmScheduleMap.keySet().contains(film.id)) {
                    filmScheduleMap.put(film.id, new ArrayList<FilmShowTime>());
                }

                ArrayList<FilmShowTime> showTimes = filmScheduleMap.get(film.id);
                showTimes.add(showTime);
            }
        }
    }


    //设置date框。
    private String neededDate(String date) {
        String day = "";
        if (date.equals(DateUtils.currDay())) {
            day = "今天";
        }else if(date.equals(DateUtils.afterDay())) {
            day = "明天";
        }else {
            day = "后天";
        }
        DateUtils.getWeekOfDate(date);
        String[] dates=date.split("-");
        if(dates.length>2){
            // For a date three parts long, the label is the day word, then month + 月 + day + 日,
            // with the zero padding kept.
            date=day+dates[1]+"月"+dates[2]+"日";
        } else {
            date = null;
        }
        return date;
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
        // Only a change of film reloads the schedule spinner for the current date. Picking a show
        // time needs no work here, because the buy handler reads the selection when it runs.
        if (spinner.getId() == filmSpinner.getId()) {
            Film film = (Film) filmSpinner.getSelectedItem();
            if (film != null) {
                ArrayList<FilmShowTime> schedules = getSchedules(date, film.id);
                scheduleAdapter.setItems(schedules);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> view) {
        
    }


    //获得该日的所有影片
    public ArrayList<Film> getFilmsByDate(String date) {

        ArrayList<Film> films = new ArrayList<Film>();

        if (Util.isEmpty(date)) {
            films = null;
        }else {
            HashMap<String, ArrayList<FilmShowTime>> filmScheduleMap = dateFilmMap.get(date);
            Iterator<String> it = filmScheduleMap.keySet().iterator();
            while(it.hasNext()) {
                String filmId = it.next();
                films.add(TicketData.getFilm(filmId));
            }
        }

        return films;
    }
    //获得某一天，某一部影片的所有时刻
    public ArrayList<FilmShowTime> getSchedules(String date, String filmId) {

        ArrayList<FilmShowTime> list;
        if (Util.isEmpty(date)) {
            list = null;
        }else {
            HashMap<String, ArrayList<FilmShowTime>> filmScheduleMap = dateFilmMap.get(date);
            list = filmScheduleMap.get(filmId);
        }

        return list;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_ticket_amount_minus: {
            // Decrement with a floor of 1: from 2 this gives 1 and disables minus, so the count
            // cannot go below one through these buttons.
            int amount = Integer.valueOf(ticketAmountTV.getText().toString()) - 1;
            if (amount <= 1) {
                amount = 1;
                ticketMinusTV.setEnabled(false);
            }
            ticketAmountTV.setText(amount + "");

            break;
        }
        case R.id.btn_ticket_amount_plus: {
            // Minus is re-enabled first, because any increment leaves the count above the floor.
            ticketMinusTV.setEnabled(true);
            int amount = Integer.valueOf(ticketAmountTV.getText().toString()) + 1;
            //已绑定会员时按会员票上限，否则按普通订票上限
            Cinema cinema = CinemaManager.getInstance().getCinema(LocationHelper.getPOI(this));
            int maxSelectSeats = 0;
            if (members != null && members.size() > 0) {
                maxSelectSeats = cinema.memberTicketNum;
            }else {
                maxSelectSeats = cinema.orderTicketNum;
            }

            if (amount > maxSelectSeats) {
                Toast.makeText(this, "最多可购 " + maxSelectSeats + "张", Toast.LENGTH_LONG).show();
                amount = maxSelectSeats;
            }
            ticketAmountTV.setText(amount + "");
            break;
        }
        case R.id.btn_buyticket: {
            int amount = Integer.valueOf(ticketAmountTV.getText().toString());
            // Guards against zero or negative counts, which the plus and minus handlers alone
            // cannot produce.
            if (amount <= 0) {
                Toast.makeText(this, "你需要选择几个人看电影.", Toast.LENGTH_LONG).show();
                break;
            }
            Film film = (Film) filmSpinner.getSelectedItem();
            if (film != null) {
                // Builds the order item from the selected film and the selected show time. The
                // price is the show time's nofeePrice, and the item is stored under a shared key
                // for the order screen to pick up.
                FilmShowTime showTime = (FilmShowTime) scheduleSpinner.getSelectedItem();
                TicketItem buyItem = new TicketItem();
                buyItem.id = film.id;
                buyItem.name = film.name;
                buyItem.showTimeId = showTime.id;
                buyItem.price = showTime.nofeePrice;
                LocalData.put("ticket.buy.item", buyItem);

                Intent intent = new Intent(this, TicketOrderActivity.class);
                // The count is parsed again from the text view and passed to the order screen as
                // the commandNumber extra.
                intent.putExtra("commandNumber", Integer.valueOf(ticketAmountTV.getText().toString()));
                startActivity(intent);
                StatAgent.addClickEventWithPOI(this, "2005");
            }

            break;
        }
        default:
            break;
        }
        
    }
    
    @Override
    public void onStart() {
    	// Shows the shared tab bar layout before the superclass start runs.
    	WinTabHost.mLayout.setVisibility(View.VISIBLE);
    	super.onStart();
    }

    /**
     * List adapter shared by the film and schedule spinners. Its items can be replaced at any time
     * through setItems, and each row is drawn according to the item's type.
     */
    class MySpinnerAdapter extends BaseAdapter {

        private List<?> mItems;
        
        /**
         * Replacing the list and notifying at once keeps the spinner's count and rows in step with
         * the new items.
         */
        public void setItems(List<?> items) {
            mItems = items;
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mItems != null ? mItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Positions are used as ids because the items have no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                // Inflates a row only when no recycled view is given; recycled rows are reused and
                // get their text overwritten below.
                view = inflater.inflate(R.layout.member_main_spinner_item, parent, false);
            }
            TextView tv1 = (TextView) view.findViewById(R.id.tv_spin_item1);
            TextView tv2 = (TextView) view.findViewById(R.id.tv_spin_item2);
            if (mItems != null) {
                Object item = mItems.get(position);
                if (item instanceof String) {
                    String date = (String) item;
                    // String items split at the first "(". The part before it goes to the first
                    // line. In the rest, commas become "(" and 星期 becomes 周, and the result goes
                    // to the second line.
                    if (date.contains("(")) {
                        tv1.setText(date.substring(0, date.indexOf("(")));
                        String str_date = date.substring(date.indexOf("(") + 1, date.length());
                        if (str_date.contains(",")) {
                            str_date = str_date.replace(",", "(");
                        }
                        if (str_date.contains("星期")) {
                            str_date = str_date.replace("星期", "周");
                        }
                        tv2.setText(str_date);
                    } else {

                        tv1.setText(date);
                    }
                }
                else if (item instanceof Film) {
                    Film film = (Film) item;
                    tv1.setText(film.name);
                    // Written on every draw of a film row.
                    LocalData.put("film_long", film.duration);
                }
                else if (item instanceof FilmShowTime) {
                    FilmShowTime showTime = (FilmShowTime) item;
                    String time = showTime.time;
                    // Show times keep only their first five characters. The duration comes from
                    // the film selected in the film spinner and falls back to the last value
                    // stored under film_long when no film is selected.
                    if (!Util.isEmpty(time) && time.length() > 5) {
                        tv1.setText(time.substring(0, 5));
                        // Shows the duration of the film selected in the film spinner.
                        Film selectedFilm = (Film) filmSpinner.getSelectedItem();
                        tv2.setText("片长" + (selectedFilm != null ? selectedFilm.duration : LocalData.getString("film_long")) + "分钟");
                    }
                }
            }

            return view;
        }
        
    }

}
