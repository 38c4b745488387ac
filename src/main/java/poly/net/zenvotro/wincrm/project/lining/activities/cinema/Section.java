/*
 * Grid of seats for one area of a hall, with rows keyed by row index and a separate seats map
 * keyed by cineSeatId. sort fills every missing cell of the maxrow by maxcolumn grid with an
 * unable placeholder. The placeholder goes into its row but never into the seats map, so
 * setseatType, refreshseatType and init touch real seats only. constrainThreeRow expects sort to
 * have run so that every row index below maxrow exists.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.cinema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import poly.net.zenvotro.wincrm.project.lining.util.Util;

/**
 * 影院区域数据
 */

public class Section {
    
    public String sectionid = Hall.NORMAL_ID; //区域id
	public String sectionname = Hall.NORMAL_NAME;
	public String hallId;   //影厅id
	public int maxrow;
	public int maxcolumn;
	
    //key == Row.rowId
    private Map<String, Row> rows = new HashMap<String, Row>();
    //key == cineSeatId
    public Map<String, Seat> seats = new HashMap<String, Seat>();
    
    public Row getRow(int rowid) {
        return rows.get(String.valueOf(rowid));
    }

    /**
     * The row is bounded by maxrow but the column by that row's actual size; getSeat(2, -1) and
     * getSeat(maxrow, 0) both return null.
     */
    public Seat getSeat(int x, int y) {
        if (x < 0 || x >= maxrow)
            return null;

        if (y < 0 || getRow(x) == null || y >= getRow(x).seats.size())
            return null;

        return getRow(x).getSeat(y);
    }

    /*原订单的座位状态set给seat*/
    public void setseatType(List<Seat> orderseats) {
        for (int j = 0; j < orderseats.size(); j++) {
            if(seats.get(orderseats.get(j).cineSeatId) != null)
            seats.get(orderseats.get(j).cineSeatId).seatType = orderseats.get(j).seatType;
        }
    }

    public void add(Row row) {

        rows.put(String.valueOf(row.rowId), row);
    }

    /**
     * A second call finds every cell filled and adds nothing. Example: maxrow 2, maxcolumn 3 with
     * only (0,0) present adds five placeholders and creates row 1.
     */
    public void sort() {

        for (int i = 0; i < maxrow; i++) {

            for (int j = 0; j < maxcolumn; j++) {

                if (getSeat(i, j) == null) {

                    Seat seat = new Seat();
                    seat.seatType = Seat.SEATTYPE_UNABLE;
                    seat.status = Seat.STATUS_NULLSEAT;
                    seat.type = Seat.TYPE_NULL;
                    // Row and column "0" mark a placeholder, which init also recognises.
                    seat.row = "0";
                    seat.column = "0";
                    seat.xCoord = i;
                    seat.yCoord = j;
                    seat.sectionid = sectionid;
                    seat.sectionname = sectionname;
                    Row r = getRow(i);
                    if (r == null) {
                        r = new Row();
                        r.rowId = i;
                        add(r);
                    }
                    getRow(i).add(seat);
                    getRow(i).seatNum++;
                }
            }

        }
        
        for (int i = 0; i < rows.size(); i++) {
            getRow(i).sort();
        }
    }

    /*根据loveseats中记录的排、列返回对应的情侣座位*/
    public Seat getQLSeat(Seat seat2) {
        Seat qlseat ;
        // loveseats holds ID_row_col_ID_row_col, and parts 1 and 2 become x and y; "7_3_5_8_3_6"
        // yields getSeat(3, 5). Non-numeric parts throw NumberFormatException.
        String[] strqlseat = seat2.loveseats.split("_");
        qlseat = getSeat(Integer.valueOf(strqlseat[1]),Integer.valueOf(strqlseat[2]));
        return qlseat;
    }
    
    public void init() {
    	for (Map.Entry<String, Seat> entry : seats.entrySet()) {
    		Seat seat = entry.getValue();
    		// Seats labelled row 0, column 0 become unusable; all others reset to ok, dropping any
    		// earlier booked or selected type.
    		if (seat.row.equals("0") && seat.column.equals("0")) {
        		seat.status = Seat.STATUS_NULLSEAT;
    			seat.seatType = Seat.SEATTYPE_UNABLE;
        	} else 
        		seat.seatType = Seat.SEATTYPE_OK;
    	}
    }
    
    /**
     * 找中心座位
     * @return
     */
    public Seat getCenterSeat()
    {
    	Seat cneterSeat =null;
    	// Integer division: maxrow 9 and maxcolumn 12 pick row 4, column 6; null when that row or
    	// column is not present.
    	if (maxrow/2 < rows.size())
        {
        	Row row = getRow(maxrow/2);
        	if (row != null && maxcolumn/2 < row.seats.size())
        	{
        		cneterSeat = row.getSeat(maxcolumn/2);
        	}
        }
    	
    	return cneterSeat;
    }

    /*原来选好的座位在座位图上select*/
    public void refreshseatType(List<Seat> commandseats) {
        for (int j = 0; j < commandseats.size(); j++) {
            if(seats.get(commandseats.get(j).cineSeatId) != null)
        seats.get(commandseats.get(j).cineSeatId).seatType = Seat.SEATTYPE_SELECT;
        }
    }
    
      public void constrainThreeRow()//将3排以后的座位显示不可选
    {
    	for (int i = 0; i < maxrow; i++)
    	{
    		
    		Row row = getRow(i);
    		// Placeholder rows have an empty name and are skipped; a name of "4" or more disables
    		// that row, and a non-numeric name throws NumberFormatException.
    		if (!Util.isEmpty(row.name) && Integer.valueOf(row.name) > 3)
    		{
    			row.disSelected();
    		}
    	}
    }



    /*剩余孤岛座位情况*/
    public List<Seat> haslonelySeat(){
        Seat mseat,preSeat,nextSeat,prePreSeat,nextNextSeat;
        int seatnumber;
        List<Seat> lonelySeatArray = new ArrayList<Seat>();
        for (int i = 0; i < maxrow; i++) {

            for (int j = 0; j < maxcolumn; j++) {
                mseat = getSeat(i, j);
                if(mseat==null||!mseat.seatType.equals(Seat.SEATTYPE_OK)) continue;
                preSeat = getSeat(i, j-1);
                nextSeat = getSeat(i,j+1);
                // For an ok seat with neither neighbour ok, seatnumber is the length of its run,
                // which extends through any seat that is not unable and stops at the grid edge.
                if((preSeat==null||!preSeat.seatType.equals(Seat.SEATTYPE_OK))&&
                        (nextSeat==null||!nextSeat.seatType.equals(Seat.SEATTYPE_OK))){
                    seatnumber = getLinekedPreSeatnumber(mseat)+getLinekedNextSeatnumber(mseat)+1;
                    // Runs of one or two are not reported. A run of three is reported only when
                    // both cells two away are absent, not status ok, or still free. Longer runs
                    // are always reported. Example: maxcolumn 3 with selected, ok, selected gives
                    // a run of 3, and both outer cells lie off the grid, so the middle seat is
                    // reported.
                    if(seatnumber==1||seatnumber==2) continue;
                    else if(seatnumber==3){//检查小岛是否为一长两短型
                        prePreSeat = getSeat(i, j-2);
                        nextNextSeat = getSeat(i,j+2);
                        if((prePreSeat==null||!prePreSeat.status.equals(Seat.STATUS_OK)||prePreSeat.seatType.equals(Seat.SEATTYPE_OK))&&
                                (nextNextSeat==null||!nextNextSeat.status.equals(Seat.STATUS_OK)||nextNextSeat.seatType.equals(Seat.SEATTYPE_OK)))
                            lonelySeatArray.add(mseat);
                    }else{
                        lonelySeatArray.add(mseat);
                    }
                }

            }

        }
        return  lonelySeatArray ;
    }

    /**
     * Recursion depth equals the run length, bounded by the row's size; getLinekedPreSeatnumber
     * mirrors it leftward.
     */
    private int getLinekedNextSeatnumber(Seat mseat) {
        Seat nextSeat = getSeat(mseat.xCoord,mseat.yCoord+1);
        int seatnumber=0;
        if(nextSeat!=null&&!nextSeat.seatType.equals(Seat.SEATTYPE_UNABLE))
            seatnumber=getLinekedNextSeatnumber(nextSeat)+1;
        return  seatnumber;
    }

    private int getLinekedPreSeatnumber(Seat mseat) {
        Seat preSeat = getSeat(mseat.xCoord,mseat.yCoord-1);
        int seatnumber=0;
        if(preSeat!=null&&!preSeat.seatType.equals(Seat.SEATTYPE_UNABLE))
            seatnumber=getLinekedPreSeatnumber(preSeat)+1;
        return  seatnumber;
    }
}
