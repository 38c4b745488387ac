/*
 * Builds the seat map of one hall from a response that lists several rooms. onParse walks the
 * rooms until one's id equals roomId, which must be set beforehand, and hands that room to
 * fillhall. fillhall sorts every seat into a Section by sectionid and, inside it, into a Row by
 * xCoord, tracking each section's grid size. Error code 63099 is reported as success with no hall
 * parsed.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import org.json.JSONArray;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Hall;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Row;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Seat;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Section;

public class Result630 extends ResultBase {

    public String poi;
    public String dataversion;
    public Hall hall;

    public String roomId;// 内部用来解析

    /**
     * Seats are handled in response order. A section or a row is created the first time a seat
     * refers to it.
     */
    public void fillhall(Hall hall, JSONObject json) throws Exception {
        hall.hallId = json.getString("id");
        hall.hallName = json.getString("name");
        hall.seatNum = json.getInt("seatamount");
        JSONArray arr = json.getJSONArray("roomseat");
        for (int i = 0; i < arr.length(); ++i) {
            JSONObject obj = arr.getJSONObject(i);
            Seat seat = new Seat();
            seat.cineSeatId = obj.getString("cineSeatId");
            seat.xCoord = obj.getInt("xCoord");
            seat.yCoord = obj.getInt("yCoord");
            seat.loveseats = obj.getString("loveseats");
            seat.row = obj.getString("row");
            seat.column = obj.getString("column");
            seat.status = obj.getString("status");
            seat.seatType = "ok";
            seat.type = obj.getString("type");
            // Seats without sectionid or sectionname keep the Seat's own values, so they are
            // grouped under that section id.
            if (obj.has("sectionid")) {
                seat.sectionid = obj.getString("sectionid");
            }
            if (obj.has("sectionname")) {
                seat.sectionname = obj.getString("sectionname");
            }
            if (hall.sections.get(seat.sectionid) == null) {
                Section section = new Section();
                section.sectionid = seat.sectionid;
                section.sectionname = seat.sectionname;
                hall.sections.put(section.sectionid, section);
            }
            Section section = hall.sections.get(seat.sectionid);

            // Coordinates are zero-based, so the grid size is the largest coordinate plus one: a
            // seat at yCoord 11 makes maxcolumn at least 12.
            if (section.maxcolumn < seat.yCoord + 1) {
                section.maxcolumn = seat.yCoord + 1;
            }

            if (section.maxrow < seat.xCoord + 1) {
                section.maxrow = seat.xCoord + 1;
            }

            if (section.getRow(seat.xCoord) == null) {
                Row row = new Row();
                row.rowId = seat.xCoord;
                section.add(row);
            }

            // row "0" and column "0" mark an empty position
            if (seat.row.equals("0") && seat.column.equals("0")) {
                seat.status = "NULLSEAT";
                seat.seatType = "unable";
            } else {
                section.getRow(seat.xCoord).seatNum++;
            }

            section.getRow(seat.xCoord).add(seat);

            // The row takes the label of the last real seat read for it; placeholders never rename
            // it.
            if (!seat.row.equals("0")) {
                section.getRow(seat.xCoord).name = seat.row;
            }

            // 分区内所有座位信息
            section.seats.put(seat.cineSeatId, seat);
        }
    }

    @Override
    protected void onParse(JSONObject json) throws Exception {

        if (this.errCode == 0) {
            poi = json.getString("poi");
            dataversion = json.optString("dataversion", "");
            JSONArray hallArr = json.getJSONArray("room");
            for (int i = 0; i < hallArr.length(); ++i) {
                // A fresh Hall is made for each room tried, so when no id matches, hall is left as
                // the empty Hall of the last room.
                hall = new Hall();
                hall.sections.clear();
                JSONObject hallJSON = hallArr.getJSONObject(i);
                String id = hallJSON.getString("id");
                if (roomId.equals(id)) {
                    fillhall(hall, hallJSON);
                    // Returning here stops the search at the first matching room.
                    return;
                }
            }
        }
        if (this.errCode == 63099) {
            this.errCode = 0;
        }
    }

    @Override
    public void dump() {
        super.dump();
    }

}
