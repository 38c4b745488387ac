/*
 * Builds JSON request bodies for numbered server calls (showings, seats, orders, payments,
 * accounts and member cards) and hands the filled result objects back through an OnResult
 * callback. Each public requestNNN method fills a JSONObject and passes it to a private sender,
 * which takes a fresh reqCode from ParserManager, registers a listener for it, and then sends the
 * body to one of three NaviHelper URLs. When the reply arrives, the listener copies the error code
 * and text into the result, parses the content, and for some types saves the raw reply in
 * OrderPersist, CinemaManager or UserPersist under the current POI. Inside a ForeTask it then
 * updates TicketData or CinemaManager, sends local broadcasts and calls the callback. request606
 * is the only call that blocks and returns its result directly.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.List;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.G301UpdateModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import poly.net.zenvotro.wincrm.WinCRMApp;
import poly.net.zenvotro.wincrm.component.location.LocationHelper;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserInfo;
import poly.net.zenvotro.wincrm.project.lining.activities.account.UserPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.CinemaManager;
import poly.net.zenvotro.wincrm.project.lining.activities.cinema.Seat;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.OrderPersist;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.TicketData;
import poly.net.zenvotro.wincrm.project.lining.activities.ticket.goods.GoodsOrderInfo;
import poly.net.zenvotro.wincrm.project.lining.util.Util;
import poly.net.zenvotro.wincrm.project.lining.util.XLog;
import net.zenvotro.winbase.task.ForeTask;

/**
 * Every member is static, so the class holds no state of its own, and each call runs
 * independently. Shared state lives in OrderPersist, TicketData, UserPersist and CinemaManager.
 */
@SuppressLint("ShowToast")
public class RequestHelper {

	/**
	 * Query endpoint used by requestGet, its G301UpdateModel overload, and request63xGet. It is
	 * looked up on each call, so any change NaviHelper makes is picked up by the next request.
	 */
	private static String getRequestUrl() {
		return NaviHelper.getInstance(WinCRMApp.getApplication()).getQueryUrl();
	}

	/**
	 * Login endpoint. Only requestGet1xx uses it, which means the 102/103/107/110/113/115 calls
	 * and the order-list calls 641/642.
	 */
	private static String getPersonalURL() {
		return NaviHelper.getInstance(WinCRMApp.getApplication()).getLoginUrl();
	}

    /**
     * Upload endpoint. Only requestPost412 uses it.
     */
    private static String getUploadUrl() {
        return NaviHelper.getInstance(WinCRMApp.getApplication()).getUploadUrl();
    }
    
	/**
	 * type is the request number the result belongs to, for example 601. result is the object the
	 * caller's request method created, either filled from the reply or left untouched when sending
	 * failed.
	 */
	public interface OnResult {
		void onResult(int type, Object result);
	}

	/**
	 * General sender for most 6xx calls. The callback always receives the same result instance
	 * passed in here. That happens synchronously if no ParserManager exists or sending throws, and
	 * otherwise later from the reply listener. Persistence is keyed by type, so callers must pass
	 * the ResultBase subclass matching the type, because branches below cast it, for example to
	 * Result639.
	 */
	private static void requestGet(final int type,
	                               JSONObject json,
	                               final ResultBase result,
	                               final OnResult callback) {
		XLog.d("Request Get:", type);
		ParserManager parserManager = ParserManager.getInstance(WinCRMApp.getApplication());
		// With no ParserManager, nothing is sent and the caller gets the untouched result
		// immediately, on the calling thread.
		if (parserManager == null) {
			if (callback != null) {
				callback.onResult(type, result);
			}
			return;
		}

		// The listener is keyed by this reqCode and is registered before getInfo sends, so the
		// reply for this request is routed to this listener.
		final int reqCode = ParserManager.getReqCode();
		parserManager.addListener(reqCode, new IParserListener() {
			@Override
			public void onResult(int flags, int reqCode, Response response, String data) {
				// errCode and errMsg are set before parse, so they are available whatever parse
				// decides about success.
				result.errCode = response.mError;
				result.errMsg = data;
				result.parse(response.mContent);
				
				// The time offset is only derived from a reply with error 0. Other replies leave
				// it as it was.
				if(response.mError == 0){
					result.setTimeDelta(response.mContent);
				}
				
				// Disk persistence runs in the listener before the ForeTask hand-off, so the saved
				// copy is in place before any broadcast or callback runs.
				if (result.success) {
					if (type == 601) {
						// A success that carries error 60199 (unchanged) keeps the cached content and
						// only renews its save time for the POI.
						if (response.mError == 0) {
							OrderPersist.save601WithPOI(LocationHelper.getPOI(WinCRMApp.getApplication())
                                    , response.mContent);
						} else if (response.mError == 60199) {
							OrderPersist.save601WithPOI(LocationHelper.getPOI(WinCRMApp.getApplication())
                                    , OrderPersist.getSp601ByPOI(LocationHelper.getPOI(WinCRMApp.getApplication())));
						}
					} else if (type == 602) {
						// The raw 602 reply is stored under the current POI on every success, with
						// no special handling of an unchanged code.
						OrderPersist.save602WithPOI(LocationHelper.getPOI(WinCRMApp.getApplication())
                                , response.mContent);
					} else if (type == 632) {
					    OrderPersist.save632WithPOI(LocationHelper.getPOI(WinCRMApp.getApplication())
                                , response.mContent);
					} else if(type == 639) {
					    // Safe only because request639 is the one caller using type 639, and it
					    // always passes a Result639. The tag keeps the 639 caches for different
					    // content kinds separate.
					    final Result639 result639 = (Result639)result;
					    OrderPersist.save639WithPOIandTag(LocationHelper.getPOI(WinCRMApp.getApplication())
                                , result639.tag, response.mContent);
					} else if(type == 640) {
					    OrderPersist.save640WithPOI(LocationHelper.getPOI(WinCRMApp.getApplication())
                                , response.mContent);
					}
				}

                // In-memory updates, broadcasts and the callback all run inside onFore, after the
                // persistence above has finished.
                new ForeTask() {
                    @Override
                    public void onFore() {
        				if (result.success) {
        				    if (type == 601) {
        					// TicketData holds the latest 601 result. The broadcast action is the
        					// number rendered as a string, so receivers must register for that
        					// exact string.
        					TicketData.setResult601((Result601)result);
        					LocalBroadcastManager.getInstance(WinBase.getApplication())
        					.sendBroadcast(new Intent(String.valueOf(21000)));
        				    } else if (type == 602) {
        					// A 602 success updates TicketData and then fires two broadcasts, so
        					// receivers of either action are notified.
        					TicketData.setResult602((Result602) result);
        					LocalBroadcastManager
        					.getInstance(WinBase.getApplication())
        					.sendBroadcast(
        					        new Intent(
        					                String.valueOf(21000)));
        					LocalBroadcastManager
        					.getInstance(WinBase.getApplication())
        					.sendBroadcast(
        					        new Intent(
        					                String.valueOf(22000)));
        				    } else if (type == 604) {
        					// The order number is read back from the request body, which is why
        					// request604 must put "orderno". If it is missing, the JSONException
        					// is only printed and the stored order is not updated.
        					Result604 r = (Result604) result;
        					try {
        					    String orderno = json.getString("orderno");
        					    OrderPersist.updateOrder604(orderno, r);
        					} catch (JSONException e) {
        					    e.printStackTrace();
        					}
        				    }
        				}
        
        				// The callback runs whether or not the request succeeded, so callers must
        				// check result.success or errCode themselves.
        				if (callback != null) {
        					callback.onResult(type, result);
        				}
                    }
                }.start();
			}
		});

		// If sending throws, the listener registered above is not removed here, and the caller
		// gets the untouched result straight away.
		try {
			parserManager.getInfo(reqCode, type, getRequestUrl(), json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onResult(type, result);
			}
		}
	}

	// 301
	public static void request301(final OnResult callback) {
		// An empty body is sent. The G301UpdateModel argument selects the overload below, because
		// its static type matches that parameter exactly.
		JSONObject json = new JSONObject();
		requestGet(301, json, new G301UpdateModel(), callback);
	}

	/**
	 * Lean sender used only for 301. It does not touch errCode, errMsg or the time delta, does not
	 * persist anything or broadcast, and on reply only calls instance with the raw content inside
	 * onFore before invoking the callback.
	 */
	private static void requestGet(final int type,
    			               JSONObject json,
    			               G301UpdateModel result,
    			               final OnResult callback) {
	    XLog.d("Request Get:", type);
	    ParserManager parserManager = ParserManager.getInstance(WinCRMApp.getApplication());
	    if (parserManager == null) {
		if (callback != null) {
		    callback.onResult(type, result);
		}
		return;
	    }
    
	    final int reqCode = ParserManager.getReqCode();
	    parserManager.addListener(reqCode, new IParserListener() {
		@Override
		public void onResult(int flags, int reqCode, final Response response, String data) {
                    new ForeTask() {
                        @Override
                        public void onFore() {
        					// instance receives response.mContent even when the reply carries an
        					// error, so the model itself must cope with error or empty content.
        					result.instance(response.mContent);			    
        					if (callback != null) {
        					    callback.onResult(type, result);
        					}
                        }
                    }.start();
		}
	    });
    
	    try {
		parserManager.getInfo(reqCode, type, getRequestUrl(), json.toString());
	    } catch (Exception e) {
		e.printStackTrace();
		if (callback != null) {
		    callback.onResult(type, result);
		}
	    }
	}
	
	// 601 & 602
	public static void request601(final OnResult callback, String dataversion) {
		// The caller's dataversion goes into the body. If the reply is successful but marked
		// unchanged, requestGet re-saves the cached 601 content instead of the reply.
		JSONObject json = new JSONObject();
		try {
			json.put("dataversion", dataversion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestGet(601, json, new Result601(), callback);
	}

	public static void request602(final OnResult callback) {
		// 602 takes no parameters. Its successful reply is cached under the POI and then triggers
		// two broadcasts.
		JSONObject json = new JSONObject();
		requestGet(602, json, new Result602(), callback);
	}

	// 604
	public static void request604(final OnResult callback, String userId,
	        String orderno, String mobile) {
		// The result is created outside the try block so that a JSON failure can still report
		// through the callback, with the exception message in errMsg.
		JSONObject json = new JSONObject();
		Result604 result = new Result604();
		try {
			json.put("orderno", orderno);
			// Empty or null mobile and userId are sent as "", so the keys are always present. For
			// example, mobile null becomes "mobile":"".
			json.put("mobile", TextUtils.isEmpty(mobile) ? "" : mobile);
			json.put("userid", TextUtils.isEmpty(userId) ? "" : userId);

		    requestGet(604, json, result, callback);
		} catch (JSONException e) {
			result.errMsg = e.getMessage();
			if (callback != null) {
				callback.onResult(604, result);
			}

			e.printStackTrace();
		}
	}

	/**
	 * Blocking variant of the request: blockGetInfo waits for the reply on the calling thread, so
	 * this should not run where blocking is not allowed. It returns null when there is no
	 * response, when the error is non-zero, or when the tn fields are missing.
	 */
	public static Result606 request606(String orderno,
									   String count,
									   String orderdesc) {
		Result606 result = null;

		ParserManager parserManager = ParserManager.getInstance(
				WinCRMApp.getApplication());
		int flag = 606;
		int reqCode = ParserManager.getReqCode();
		String params = request606String(orderno, count, orderdesc);
		Response response = parserManager.blockGetInfo(
				reqCode, flag, getRequestUrl(), params);
		// The content is parsed twice, so TicketData and the caller each hold their own Result606
		// built from the same JSON.
		if (response != null && response.mError == 0) {
			TicketData.setResult606(getTnResult(response.mContent));
			result = getTnResult(response.mContent);
		}
		return result;
	}

	/**
	 * Builds the 606 body. A fixed "unionpayver" of "1.0.0" is always included, along with the
	 * current POI. If a put fails, the string holds only the keys added before the failure.
	 */
	public static String request606String(String orderno,
										  String count,
										  String orderdesc) {
		JSONObject json = new JSONObject();
		try {
			json.put("unionpayver", "1.0.0");
			json.put("orderno", orderno);
			json.put("poi", LocationHelper.getPOI(WinCRMApp.getApplication()));
			json.put("orderaccount", count);
			json.put("orderdesc", orderdesc);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Requires "tn", "signature" and "orderno" to be present. If any of them is missing, getString
	 * throws and the method returns null instead of a partly filled result. Only "ordertime" is
	 * optional.
	 */
	public static Result606 getTnResult(String tnJson) {
		Result606 result = new Result606();
		try {
			JSONObject recNode = new JSONObject(tnJson);
			result.tn = recNode.getString("tn");
			result.signature = recNode.getString("signature");
			result.orderno = recNode.getString("orderno");
			// A reply without ordertime yields "", never null. For example,
			// {"tn":"a","signature":"b","orderno":"c"} gives ordertime "".
			if(recNode.has("ordertime")){
			    result.ordertime = recNode.getString("ordertime");
			}
			else{
			    result.ordertime = "";
			}
			
			result.success = true;
		} catch (JSONException e) {
			result = null;
		}
		return result;
	}

    /**
     * The coordinates go in as JSON numbers. Because the send call sits inside the try block, a
     * failed put means nothing is sent and the callback is never called.
     */
    public static void request631(final OnResult callback, double latitude, double longitude, String dataversion) {
        JSONObject json = new JSONObject();
        try {
            json.put("longitude", longitude);
            json.put("latitude", latitude);
            json.put("dataversion", dataversion);
            request63xGet(631, json, new Result631(), callback); 
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 630
    public static void request630(String roomid,
                String playtime, final OnResult callback, String dataversion) {
        // All three puts run before sending. If one fails, no request goes out and the callback is
        // not called.
        JSONObject json = new JSONObject();
        try {

            json.put("roomid", roomid);
            json.put("playtime", playtime);
            json.put("dataversion", dataversion);
            
            final Result630 result630 = new Result630();
            // The requested room id is kept on the result because an unchanged 630 reply carries
            // no hall. request63xGet then uses this id to refresh the save time.
            result630.roomId = roomid;
            request63xGet(630, json, result630, callback);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    
    // 633
    public static void request633(final OnResult callback, String showtimeid) {
        JSONObject json = new JSONObject();
        try {
            // The ticket type currently held in TicketData is sent as "ordertype", so it must be
            // set before this call.
            json.put("ordertype", TicketData.getTicketType());
            json.put("showtimeid", showtimeid);
            request63xGet(633, json, new Result633(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 634
    public static void request634(final OnResult callback, String cardNum) {
    	// The key is camel-case "cardNum", unlike the lower-case keys used by most other calls.
    	JSONObject json = new JSONObject();
    	try {
    		json.put("cardNum", cardNum);
    		requestGet(634, json, new Result634(), callback);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }

    // 635
    public static void request635(final OnResult callback, String orderno, String cardnum) {
    	// Sends the order and card number through requestGet. There is no type-specific handling,
    	// so only the callback sees the result.
    	JSONObject json = new JSONObject();
    	try {
    		json.put("orderno", orderno);
    		json.put("cardNum", cardnum);
    		requestGet(635, json, new Result635(), callback);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
    
    
    //636
    public static void request636(final OnResult callback,String totalPrice,
    		String totalFee, String totalServiceCharge, String orderno, String token,String cardno) {
    	// Every amount is sent as the string the caller gives, with no formatting or checking
    	// here.
    	JSONObject json = new JSONObject();
    	try {
    		json.put("totalprice", totalPrice);
    		json.put("totalfee", totalFee);
    		json.put("totalservicecharge", totalServiceCharge);
    		json.put("orderno", orderno);
    		json.put("accesstoken", token);
    		json.put("cardno", cardno);
    	    requestGet(636, json, new Result636(), callback);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	}

    //637
    public static void request637(final OnResult callback,String orderno) {
        // If the put fails, nothing is sent and the callback is not called.
        JSONObject json = new JSONObject();
        try {
            json.put("orderno", orderno);
            requestGet(637, json, new Result637(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	//639
    public static void request639(final Result639 result639, final OnResult callback) {
        // result639.tag must be non-null. "billboard" maps to contenttype "1", and any other tag,
        // for example "news", maps to "2". On success, requestGet caches the reply per POI and
        // tag.
        JSONObject json = new JSONObject();
        try {
            String contenttype = "2";
            if(result639.tag.equals("billboard")) {
                contenttype = "1";
            }
            json.put("contenttype", contenttype);
            requestGet(639, json, result639, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //640
    public static void request640(final OnResult callback) {
        // The body is empty. A successful reply is cached under the current POI.
        JSONObject json = new JSONObject();
        requestGet(640, json, new Result640(), callback);
    }

    /**
     * Sender for 630, 631 and 633. It follows the same listener flow as requestGet but with its
     * own persistence and broadcast branches, and it does not set the time delta.
     */
    private static void request63xGet(final int type, JSONObject json,
                           final ResultBase result, final OnResult callback) {
        XLog.d("Request Get:", type);
        ParserManager parserManager = ParserManager.getInstance(
            WinCRMApp.getApplication());
        if (parserManager == null) {
            if (callback != null) {
                callback.onResult(type, result);
            }
            return;
        }

        final int reqCode = ParserManager.getReqCode();
        parserManager.addListener(reqCode, new IParserListener() {

            @Override
            public void onResult(int flags, int reqCode,
                                 Response response, String data) {
                result.errCode = response.mError;
                result.errMsg = data;
                result.parse(response.mContent);
                // A 631 reply is cached in CinemaManager only when error is 0 and at least one
                // area was parsed, so an empty area list leaves the previous cache in place.
                if ((response.mError == 0)
                        && (type == 631)) {
                    Result631 r631 = (Result631) result;
                    if (r631.areas.size() > 0) {
                        CinemaManager
                                .getInstance().update631Json(response.mContent);
                        
                    }
                }
                
                // For a successful 630, error 0 stores the content under the POI and hall id, and
                // "unchanged" (63099, no hall in the reply) stores only a save time for the room
                // asked for.
                if (result.success && type == 630) {
                    if (response.mError == 0) {
                        // For a 630 reply with error 0, the parsed hall must be present, because
                        // its hallId forms part of the storage key.
                        OrderPersist.save630WithPOI(LocationHelper.getPOI(WinCRMApp.getApplication())
                                , ((Result630) result).hall.hallId
                                , response.mContent);
                    } else {
                	OrderPersist.saveSp630SaveTimeByPOI(LocationHelper.getPOI(WinCRMApp.getApplication())
                                , ((Result630) result).roomId);
                    }
                }

                new ForeTask() {
                    @Override
                    public void onFore() {		    
            			// Only successes broadcast. 631 additionally installs its result into
            			// CinemaManager, while 630 and 633 only broadcast their own action.
            			if (result.success) {
            			    if (type == 631) {
            				CinemaManager.getInstance().setResult631((Result631)result);
            				LocalBroadcastManager
            						.getInstance(WinBase.getApplication())
            						.sendBroadcast(
            								new Intent(String.valueOf(27000)));
            			    } else if (type == 630) {
            				LocalBroadcastManager
            					.getInstance(WinBase.getApplication())
            					.sendBroadcast(
            							new Intent(String.valueOf(28000)));
            			    } else if (type == 633) {
            				LocalBroadcastManager
            						.getInstance(WinBase.getApplication())
            						.sendBroadcast(
            								new Intent(String.valueOf(29000)));
            			    }
            			}
            			// The callback fires after any broadcast, whatever the outcome.
            			if (callback != null) {
            			    callback.onResult(type, result);
            			}
                    }
                }.start();
            }
        });

        try {
            parserManager.getInfo(reqCode, type, getRequestUrl(), json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(type, result);
            }
        }
    }
    
    // req632
    public static void request632(final OnResult callback) {
		// The body is empty. On success, requestGet saves the raw reply under the current POI.
		JSONObject json = new JSONObject();
		Result632 result = new Result632();
		requestGet(632, json, result, callback);
	}

	// 603
	public static void request603(final OnResult callback, 
								  String filmId, 
								  String showtimeid,
								  String cinemaid, 
								  String hallid, 
								  List<Seat> seats,
								  List<GoodsOrderInfo> goodsInfos,
								  String mobile) {
		// Builds the order body from the current user, the ticket type, the showing, the chosen
		// seats and any goods. The result is created outside the try block so that an outer JSON
		// failure still reaches the callback.
		JSONObject json = new JSONObject();
		Result603 result = new Result603();
		try {
			UserInfo user = UserPersist.getUser();
			// customerid is only sent when a user is stored, so anonymous orders rely on the
			// mobile number.
			if (user != null) {
				json.put("customerid", user.getId());
			}
			json.put("mobile", mobile);

			json.put("ordertype", TicketData.getTicketType());
			json.put("filmid", filmId);
			json.put("cinemaid", cinemaid);
			// hallid is left out when empty, rather than being sent as "".
			if (!Util.isEmpty(hallid)){
				json.put("hallid", hallid);
			}
			json.put("showtimeid", showtimeid);

			JSONArray sarr = new JSONArray();
			// With null or empty seats, there is no "seatinfo" key at all. For example, two seats
			// produce an array of two objects, each holding cineseatid, row and column.
			if (seats != null && !seats.isEmpty()) {
				for (Seat s : seats) {
					// The inner catch skips only the seat whose put failed. The remaining seats
					// are still added.
					try {
						JSONObject sj = new JSONObject();
						sj.put("cineseatid", s.cineSeatId);
						sj.put("row", s.row);
						sj.put("column", s.column);
						sarr.put(sj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				json.put("seatinfo", sarr);
			}

		    JSONArray gArr = new JSONArray();
		    
		    // goods follows the same rule as seats. An empty or null list means no "goods" key,
		    // and a failing item is skipped on its own.
		    if (goodsInfos != null && !goodsInfos.isEmpty()) {
                        for (GoodsOrderInfo go : goodsInfos) {
                            try {
                                JSONObject gj = new JSONObject();
                                gj.put("catid", go.catId);
                                gj.put("id", go.goods.id);
                                gj.put("type", go.goods.type);
                                gj.put("price", go.price);
                                gj.put("num", go.num);
                                gArr.put(gj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
				
                        json.put("goods", gArr);
		    }
	
			requestGet(603, json, result, callback);

		} catch (JSONException e) {
			result.errMsg = e.getMessage();
			if (callback != null) {
				callback.onResult(603, result);
			}

			e.printStackTrace();
		}
	}

	// ##################################################
	// 100--
	// ##################################################
	
	// 102
	public static void request102(final OnResult callback, String user,
			final String pwd) {
		// The password is hashed before it goes into the body. If a put fails, the body is still
		// sent below with whatever keys were added before the failure.
		JSONObject json = new JSONObject();
		try {
			json.put("user", user);

			String pswSecret = hashPwd(pwd);
			json.put("pwd", pswSecret);
			// The current epoch-millisecond time goes with each account call, for example
			// 1700000000000.
			json.put("time", System.currentTimeMillis());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The 1xx sender stores the returned customer in UserPersist on success.
		requestGet1xx(102, json, new Result102_103(), callback);

	}

	// 用户注册 103
	public static void request103(final OnResult callback,
	                              String userMobile,
	                              final String pwd,
	                              String smsCode) {
		// userEmail is always sent as "". The registration then goes through the same storage of
		// the returned customer as login.
		JSONObject json = new JSONObject();
		try {
			json.put("userMobile", userMobile);
			json.put("userEmail", "");
			String pswSecret = hashPwd(pwd);
			json.put("pwd", pswSecret);
			json.put("smsCode", smsCode);
			json.put("time", System.currentTimeMillis());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestGet1xx(103, json, new Result102_103(), callback);

	}

	// 107 用户修改密码
	public static void request107(final OnResult callback,
	                              String customerId,
	                              String pwd,
	                              String newPwd) {
		// Both the old and the new password are hashed the same way before sending. The result
		// type is the generic Result11x.
		JSONObject json = new JSONObject();
		try {
			json.put("customerId", customerId);

			String oldPwdSecret = hashPwd(pwd);
			String newPwdSecret = hashPwd(newPwd);

			json.put("pwd", oldPwdSecret);
			json.put("newPwd", newPwdSecret);
			json.put("time", System.currentTimeMillis());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestGet1xx(107, json, new Result11x(), callback);
	}
	
	//115 找回碼碼功能
    public static void request115(final OnResult callback, String mobile, String smsCode, String newPwd){
        // Only the new password is hashed. The SMS code is sent as given.
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mobile);
            json.put("smsCode", smsCode);

            String newPwdSecret = hashPwd(newPwd);
            json.put("newPwd", newPwdSecret);
            json.put("time", System.currentTimeMillis());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestGet1xx(115, json, new Result11x(), callback);
    }
    
    //110 获取验证码
    public static void request110(final OnResult callback, String mobile){
        // idNum is always sent as "".
        JSONObject json = new JSONObject();
		try {
            json.put("mobile", mobile);
            json.put("idNum", "");
            json.put("time", System.currentTimeMillis());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestGet1xx(110, json, new Result11x(), callback);
    }

    //113
    public static void request113(final OnResult callback, String mobile){
        // The body holds just the mobile number and a timestamp.
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mobile);
            json.put("time", System.currentTimeMillis());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestGet1xx(113, json, new Result11x(), callback);
    }
	
	//412 获取用户信息
    public static void request412(final OnResult callback, JSONArray customer) {
        // The caller's customer array is inserted as given. The body is posted to the upload URL,
        // not fetched.
        JSONObject json = new JSONObject();
        try {
            json.put("customer", customer);
            json.put("time", System.currentTimeMillis());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestPost412(412, json, new Result412(), callback);
    }

    /**
     * POST counterpart of requestGet, with the same callback rules. A successful 412 reply has its
     * parsed customers serialised and stored in UserPersist before the callback runs.
     */
    private static void requestPost412(final int type,
            JSONObject json,
            final ResultBase result,
            final OnResult callback) {
        XLog.d("Request Post:", type);
        ParserManager parserManager = ParserManager.getInstance(
                WinCRMApp.getApplication());
        if (parserManager == null) {
            if (callback != null) {
                callback.onResult(type, result);
            }
            return;
        }

        final int reqCode = ParserManager.getReqCode();
        parserManager.addListener(reqCode, new IParserListener() {
            @Override
            public void onResult(int flags, int reqCode,
                    Response response, String data) {
                result.errCode = response.mError;
                result.errMsg = data;
                result.parse(response.mContent);

                // As in the GET senders, the time offset is only derived from a reply with error
                // 0.
                if (response.mError == 0) {
                    result.setTimeDelta(response.mContent);
                }

                if (result.success) {
                    if (type == 412) {
                        JSONArray ary = UserInfo.toJSON((((Result412) result).customer));
                        UserPersist.storeUserInfoDirect(ary.toString());
                    }
                }

                new ForeTask() {
                    @Override
                    public void onFore() {
                        if (result.success) {
                        }
                        if (callback != null) {
                            callback.onResult(type, result);
                        }
                    }
                }.start();
            }
        });

        try {
            // The final argument is passed as null, so only the JSON body is sent.
            parserManager.postInfo(reqCode, type, 
                    getUploadUrl(), json.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(type, result);
            }
        }
    }


	/**
	 * Sender for account calls and the 641/642 order lists, all sent to the login URL. Logins and
	 * registrations store the returned customer, and 642 replaces the stored orders.
	 */
	private static void requestGet1xx(final int type, JSONObject json,
			final ResultBase result, final OnResult callback) {
		XLog.d("Request Get:", type);
		ParserManager parserManager = ParserManager.getInstance(WinCRMApp
				.getApplication());
		if (parserManager == null) {
			if (callback != null) {
				callback.onResult(type, result);
			}
			return;
		}

		final int reqCode = ParserManager.getReqCode();
		parserManager.addListener(reqCode, new IParserListener() {
			@Override
			public void onResult(int flags, int reqCode, Response response,
					String data) {
				result.errCode = response.mError;
				result.errMsg = data;
				result.parse(response.mContent);

				if (response.mError == 0) {
					result.setTimeDelta(response.mContent);
				}

				if (result.success) {

					// 102 and 103 share Result102_103, so both paths store the customer the same
					// way.
					if (type == 102 || type == 103) {
						JSONArray ary = UserInfo
								.toJSON((((Result102_103) result).customer));
						UserPersist.storeUserInfoDirect(ary.toString());
					}
					
					// For 642, the existing orders are cleared first, so the stored list matches
					// the reply exactly instead of being merged with it.
					if (type == 642) {
					    // Clear all orders
					    OrderPersist.clear();
		                OrderPersist.saveOrderArray(((Result642) result).orders);
		            }
				}

                new ForeTask() {
                    @Override
                    public void onFore() {
						if (result.success) {
						}
						if (callback != null) {
							callback.onResult(type, result);
						}
                    }
                }.start();
			}
		});

		try {
			// Every 1xx call goes to the login URL rather than the query URL.
			parserManager.getInfo(reqCode, type, getPersonalURL(),
					json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onResult(type, result);
			}
		}
	}

	/**
	 * 
	 * @param password 未加密的密码
	 * @return 哈希后的密码
	 */
	private static String hashPwd(String password) {
		// Delegates to UserPersist, so every call in this class hashes passwords the same way.
		return UserPersist.hashPwd(password);
	}
	
	// ##################################################
	// 6xx
	// ##################################################

	//Order List
	//641
	public static void request641(final OnResult callback, String user) {
		// Sends the numbers of all orders stored in OrderPersist together with the user. The reply
		// is parsed as Result11x, so nothing is persisted from it.
		JSONObject json = new JSONObject();
		try {
			json.put("user", user);

			JSONArray orderNos = OrderPersist.getOrderNos();
			json.put("ordernos", orderNos);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestGet1xx(641, json, new Result11x(), callback);

	}
	
	//642
    public static void request642(final OnResult callback, String user, JSONArray orderstatus) {
        // The caller's orderstatus array is sent as the filter. On success, requestGet1xx replaces
        // every stored order with the returned list.
        JSONObject json = new JSONObject();
        try {
            json.put("user", user);

            OrderPersist.getOrderNos();
            json.put("orderstatus", orderstatus);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestGet1xx(642, json, new Result642(), callback);
    }
	
    //643
    public static void request643(final OnResult callback, String user, String cardno, String accesstoken, String money, String rechagesuiteid) {
        // Uses the general requestGet, so this call goes to the query URL, not the login URL.
        JSONObject json = new JSONObject();
        try {
    	        json.put("user", user);
	        json.put("cardno", cardno);
	        json.put("accesstoken", accesstoken);
	        json.put("money", money);
	        json.put("rechagesuiteid", rechagesuiteid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestGet(643, json, new Result643(), callback);
    }    

    //644
    public static void request644(final OnResult callback, String user, String cardno, String accesstoken, String orderno, JSONArray status) {
        // orderno is left out when null. status is always sent, even if it is null.
        JSONObject json = new JSONObject();
        try {
        	json.put("user", user);
	        json.put("cardno", cardno);
	        json.put("accesstoken", accesstoken);
            if(orderno != null) {
            		json.put("orderno", orderno);
            }
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestGet(644, json, new Result644(), callback);
    }
	
	//608
	public static void request608(final OnResult callback,String userId) {
		// The user id is sent under "customerid".
		JSONObject json = new JSONObject();
		try {
			json.put("customerid", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestGet(608, json, new Result608(), callback);
	}
    
	//655
	public static void request655(final OnResult callback, String cinemaId, String memberNo, 
		String memberPassword, String poi, String grp) {
		// The caller supplies poi and grp, unlike 606, which reads the POI itself.
		JSONObject json = new JSONObject();
		try {
			json.put("cinemaId", cinemaId);
			json.put("memberNo", memberNo);
			json.put("memberPassword", memberPassword);
			json.put("poi", poi);
			json.put("grp", grp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestGet(655, json, new Result655(), callback);
	}
    
	//656
	public static void request656(final OnResult callback, String phonenumber, String userPassword, 
          String orderNo, String poi, String grp) {
        // The phone number is sent as "membercardNo" and the password as "membercardPWD".
        JSONObject json = new JSONObject();
        try {
            json.put("membercardNo", phonenumber);
            json.put("membercardPWD", userPassword);
            json.put("orderNo", orderNo);
            json.put("poi", poi);
            json.put("grp", grp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestGet(656, json, new Result656(), callback);
    }
    
    //657
    public static void request657(final OnResult callback, String orderno, String membercardNo,
          String membercardPWD, String totalPrice, String grp, String poi) {
        // The same card keys as 656, plus the order total as a string.
        JSONObject json = new JSONObject();
        try {
            json.put("orderNo", orderno);
            json.put("membercardNo", membercardNo);
            json.put("membercardPWD", membercardPWD);
            json.put("totalprice", totalPrice);
            json.put("grp", grp);
            json.put("poi", poi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestGet(657, json, new Result657(), callback);
    }
    
    //658
    public static void request658(final OnResult callback, String cinemaId, String memberNo, 
             String memberPassword, String poi, String grp) {
        // The same arguments as 655, but sent under the membercard key names.
        JSONObject json = new JSONObject();
        try {
            json.put("cinemaId", cinemaId);
            json.put("membercardNo", memberNo);
            json.put("membercardPWD", memberPassword);
            json.put("poi", poi);
            json.put("grp", grp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestGet(658, json, new Result658(), callback);
    }
	
    //659
    public static void request659(final OnResult callback, String encrpyt, String code, 
             String poi, String grp) {
        // The first argument is sent under the "status" key.
        JSONObject json = new JSONObject();
        try {
        	json.put("status", encrpyt);
            json.put("code", code);            
            json.put("poi", poi);
            json.put("grp", grp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestGet(659, json, new Result659(), callback);
    }
}
