/*
 * Keeps two stores of orders and brings them into step with the server. Pending orders go into the
 * shared cache under a prefixed key with an expiry. Handled orders go into a static
 * insertion-ordered map guarded by a lock on the map itself. putHandledBook,
 * removeHandledBookById, syncActive and handleBook rebuild the published TaxiApp lists from these
 * stores. Remote calls go through request, which turns a non-zero error field into an ETException,
 * and run either blocking or through AsyncUtil with a LoadCallback.
 */
package cn.com.bravono.taxi.datas;

import cn.com.bravono.taxi.TaxiState;
import cn.com.bravono.taxi.app.TaxiApp;
import cn.com.bravono.taxi.bean.BookBean;
import cn.com.bravono.taxi.common.ETException;
import cn.com.bravono.taxi.common.LoadCallback;
import cn.com.bravono.taxi.common.Result;
import cn.com.bravono.taxi.util.AsyncUtil;
import cn.com.bravono.taxi.util.BookUtil;
import cn.com.bravono.taxi.util.TGson;
import cn.com.bravono.taxi.util.XTCPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The driver's orders. Pending orders (dispatched to this driver, not yet taken) live in
 * TaxiApp.cacheService, so every BookData instance sees the same ones; handled orders (held by
 * this driver in state 5 or 6) come from the server and are kept here.
 */
public class BookData {

	/**
	 * Followed by the order id in the cache key, so order 42 is kept under book_pending_42.
	 */
	private static final String PENDING = "book_pending_";

	/**
	 * A pending order leaves the cache this long after BookUtil.isTimeout starts to hold for it,
	 * should nobody have removed it by then.
	 */
	private static final long CACHE_GRACE = 10 * 60 * 1000;

	/**
	 * Static, so every BookData shares it, and each access locks on the map. Insertion order
	 * follows the server's reply, but callers only ever get copies sorted by use time.
	 */
	private static final Map<Long, BookBean> handled = new LinkedHashMap<Long, BookBean>();

	private static final Comparator<BookBean> BY_USE_TIME = new Comparator<BookBean>() {
		@Override
		public int compare(BookBean a, BookBean b) {
			// Ascending by use time, earliest first; a null use time on the left-hand side throws
			// during sorting.
			return a.getUseTime().compareTo(b.getUseTime());
		}
	};

	public List<BookBean> getPendingListAll() {
		List<BookBean> list = new ArrayList<BookBean>();
		// The order follows the cache's values(); use getPendingListByUseTime when order matters.
		for (Object o : TaxiApp.cacheService.values(PENDING)) {
			list.add((BookBean) o);
		}
		return list;
	}

	public List<BookBean> getPendingListByUseTime() {
		List<BookBean> list = getPendingListAll();
		Collections.sort(list, BY_USE_TIME);
		return list;
	}

	public List<BookBean> getHandledListByUseTime() {
		List<BookBean> list;
		synchronized (handled) {
			// Copied under the lock and sorted outside it, so callers can keep the list without
			// holding the lock.
			list = new ArrayList<BookBean>(handled.values());
		}
		Collections.sort(list, BY_USE_TIME);
		return list;
	}

	public BookBean getPendingBookById(Long id) {
		return (BookBean) TaxiApp.cacheService.get(PENDING + id);
	}

	public BookBean getHandledBookById(Long id) {
		synchronized (handled) {
			return handled.get(id);
		}
	}

	/**
	 * Keeps a newly dispatched order. Returns false when it is already pending.
	 */
	public boolean addPendingBook(BookBean book) {
		// Duplicates are detected by id, so re-dispatching a kept order keeps the original object
		// and its countdown.
		if (getPendingBookById(book.getId()) != null) {
			return false;
		}
		// The expiry is the order's timeout moment plus ten minutes: an order timing out at T is
		// stored with expiry T + 600000 ms.
		TaxiApp.cacheService.put(PENDING + book.getId(), book, BookUtil.getTimeoutAt(book) + CACHE_GRACE);
		return true;
	}

	public void removePendingBookById(Long id) {
		// Does not republish TaxiApp.pendingList; syncActive and handleBook rebuild it themselves
		// after removing.
		TaxiApp.cacheService.remove(PENDING + id);
	}

	/**
	 * Keeps an order this driver holds and republishes TaxiApp.handledList.
	 */
	public void putHandledBook(BookBean book) {
		synchronized (handled) {
			handled.put(book.getId(), book);
		}
		// Rebuilt after the lock is released; getHandledListByUseTime takes the lock again on its
		// own.
		TaxiApp.handledList = getHandledListByUseTime();
	}

	/**
	 * Drops an order this driver no longer holds (ended or cancelled) and republishes
	 * TaxiApp.handledList.
	 */
	public BookBean removeHandledBookById(Long id) {
		// Returns the removed order, or null when none was held; the list is republished either
		// way.
		BookBean book;
		synchronized (handled) {
			book = handled.remove(id);
		}
		TaxiApp.handledList = getHandledListByUseTime();
		return book;
	}

	public void makeBookHighLight(Long id, boolean highLight) {
		// The pending store is searched first, so if an id were in both stores only the pending
		// copy would change.
		BookBean book = getPendingBookById(id);
		if (book == null) {
			book = getHandledBookById(id);
		}
		if (book != null) {
			book.setHighLight(highLight);
		}
	}

	/**
	 * Blocking: asks the server for the driver's active orders, makes the local stores match them
	 * and returns the handled ones. Call it off the main thread. A failure is thrown as a
	 * RuntimeException.
	 */
	public List<BookBean> reloadHandledListRemote(long taxiId) {
		try {
			// Checked exceptions from syncActive are wrapped; unchecked ones, ETException
			// included, pass through unchanged.
			syncActive(taxiId);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return getHandledListByUseTime();
	}

	/**
	 * Blocking: the orders this driver has taken, in any state, newest first. A failure is thrown.
	 */
	public List<BookBean> getHistoryListRemote(long taxiId) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("action", "bookAction");
		jo.put("method", "getHistoryBook");
		jo.put("taxiId", taxiId);
		// getJSONArray throws when books is missing, unlike syncActive's optJSONArray, so a reply
		// without the array fails the call.
		JSONArray books = request(taxiId, jo).getJSONArray("books");
		List<BookBean> list = new ArrayList<BookBean>();
		for (int i = 0; i < books.length(); i++) {
			// Each entry is turned back into text and parsed through TGson, so BookBean's field
			// mapping decides what is kept.
			list.add(parseBook(books.getJSONObject(i).toString()));
		}
		return list;
	}

	/**
	 * Reloads the active orders in the background. The callback gets the handled orders, or a
	 * failed Result when the server could not be asked.
	 */
	public void getActiveBookList(final Long taxiId, LoadCallback<Result<List<BookBean>>> cb) {
		AsyncUtil.goAsync(new Callable<Result<List<BookBean>>>() {
			@Override
			public Result<List<BookBean>> call() throws Exception {
				try {
					// Failures are caught and returned as a Result instead of escaping the
					// Callable.
					syncActive(taxiId);
				} catch (ETException e) {
					// A server refusal keeps its code; anything else, such as a timeout or
					// malformed JSON, becomes -1, which matches LoadCallback's transport-failure
					// code.
					return new Result<List<BookBean>>(e.errorCode);
				} catch (Exception e) {
					return new Result<List<BookBean>>(-1);
				}
				return new Result<List<BookBean>>(getHandledListByUseTime());
			}
		}, cb);
	}

	private void syncActive(Long taxiId) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("action", "bookAction");
		jo.put("method", "getActiveBook");
		jo.put("taxiId", taxiId);
		// Only orders kept before asking may be dropped: one dispatched meanwhile is not in the reply.
		List<BookBean> before = getPendingListAll();
		// optJSONArray gives null for a missing books field, which the loop treats as no orders:
		// every earlier pending order is then dropped and handled is emptied.
		JSONArray books = request(taxiId, jo).optJSONArray("books");
		Set<Long> dispatched = new HashSet<Long>();
		Map<Long, BookBean> held = new LinkedHashMap<Long, BookBean>();
		for (int i = 0; books != null && i < books.length(); i++) {
			BookBean book = parseBook(books.getJSONObject(i).toString());
			// State 1 goes to the pending store; every other state goes to handled.
			if (book.getBookState() == 1) {
				dispatched.add(book.getId());
				// A pending order already kept stays as it is, with its countdown.
				if (!BookUtil.isTimeout(book)) {
					// A timed-out order is still counted as dispatched above, so a copy already
					// kept survives the removal loop below until its cache expiry.
					addPendingBook(book);
				}
			} else {
				held.put(book.getId(), book);
			}
		}
		// Example: 7 and 9 were kept and the reply holds only 9, so 7 is dropped; an order 11
		// dispatched during the request was not in before and stays.
		for (BookBean book : before) {
			if (!dispatched.contains(book.getId())) {
				removePendingBookById(book.getId());
			}
		}
		synchronized (handled) {
			// Replaced wholesale, so an order missing from the reply disappears; clearing and
			// refilling under one lock means readers never see a half-filled map.
			handled.clear();
			handled.putAll(held);
		}
		TaxiApp.handledList = getHandledListByUseTime();
		TaxiApp.pendingList = getPendingListAll();
	}

	/**
	 * Accepts an order. The callback gets the server's result code: 0 accepted, 1/2/6/7 taken by
	 * another driver, 3/4 cancelled, 18 no such driver, 19 not approved, 20 busy with another
	 * order. A refusal by the server (e.g. errorCode 3, balance too low) reaches error() as an
	 * ETException.
	 */
	public void handleBook(final Long replyerId, final Long bookId, final String replyerPhone, final int replyType,
			final String replyerCompany, final String replyerName, final String replyerNumber, final int lng,
			final int lat, final int bookType, LoadCallback<Integer> cb) {
		AsyncUtil.goAsync(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				JSONObject jo = new JSONObject();
				jo.put("action", "bookAction");
				jo.put("method", "handleBook");
				jo.put("taxiId", replyerId);
				jo.put("bookId", bookId);
				jo.put("replyerPhone", replyerPhone);
				jo.put("replyType", replyType);
				jo.put("replyerCompany", replyerCompany);
				jo.put("replyerName", replyerName);
				jo.put("replyerNumber", replyerNumber);
				jo.put("lng", lng);
				jo.put("lat", lat);
				jo.put("bookType", bookType);
				// A non-zero error throws here, so the pending order stays and the code reaches
				// error() without passing the result checks below.
				JSONObject r = request(replyerId, jo);
				int result = r.getInt("result");
				if (result == 0) {
					JSONObject bo = r.optJSONObject("book");
					// The server's copy of the order is preferred, and the pending copy is used
					// when there is none; state 5 is set locally either way.
					BookBean book = bo != null ? parseBook(bo.toString()) : getPendingBookById(bookId);
					if (book != null) {
						book.setBookState(5);
						putHandledBook(book);
					}
				}
				// Codes 18 to 20 concern this driver; the order stays open to others.
				if (result < 18) {
					// Any code below 18, whether accepted or lost, removes the order from pending:
					// result 2 drops it, result 20 keeps it.
					removePendingBookById(bookId);
					TaxiApp.pendingList = getPendingListAll();
				}
				return result;
			}
		}, cb);
	}

	public static BookBean parseBook(String json) {
		return TGson.getObject(json, BookBean.class);
	}

	/**
	 * Sends one request and returns the reply. A reply whose "error" is not 0 throws an
	 * ETException with the server's errormsg and code. Blocking.
	 */
	static JSONObject request(Long id, JSONObject jo) throws Exception {
		// A null id is sent as 0, the TCP frame's value for an unknown taxi.
		JSONObject r = new JSONObject(XTCPUtil.send(id != null ? id : 0L, jo));
		// getInt throws when error is missing, so a reply counts as a success only if it carries
		// the field.
		int error = r.getInt("error");
		if (error != 0) {
			throw new ETException(r.optString("errormsg"), error);
		}
		return r;
	}

	static JSONObject request(JSONObject jo) throws Exception {
		// Uses whatever driver id TaxiState.Driver holds at the moment of the call.
		return request(TaxiState.Driver.id, jo);
	}
}
