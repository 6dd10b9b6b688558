/*
 * Sends one HTTP call to BASE_URL plus a relative url and turns the reply into a T. request()
 * formats url with param and merges data2 into data. With no data it GETs through getUrl;
 * otherwise it POSTs a multipart body through postUrl. Both return the raw text when the class is
 * String and otherwise pass the body to toObj, which checks it as a Status first. requestAsync,
 * updateAsync and loadTask run request() off the calling thread. persistentRequest adds the
 * request to a static queue, saved with Util.setVar, that one static pendingThread drains in
 * order.
 */
package com.bi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.bi.kalam.R;
import com.bi.kalam.model.Profile;
import com.bi.model.LoadModel;
import com.bi.model.Model;
import com.bi.util.CustomMultiPartEntity;
import com.bi.util.SimpleReceiver;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Request<T> {
	/**
	 * Read from the system property, with a built-in fallback; getUrl and postUrl put it in front
	 * of url, so url is relative.
	 */
	public static final String BASE_URL = System.getProperty("kalam.base_url", "https://api.example/audio/kalam/");
	/**
	 * Toasted by getUrl and postUrl when the call or parsing throws and ctx is set.
	 */
	public static final String ERROR_CON = "Sambungan ke server gagal! Periksa sambungan internet anda dan coba beberapa saat lagi";
	public String url;
	/**
	 * ctx and type are transient, so they are left out when the request is serialized; cls is
	 * stored by its name.
	 */
	public Class<T> cls;
	public transient Type type;
	/**
	 * When non-null at request time, the call is a POST of these entries; null means GET.
	 */
	public Map<String,Object> data;
	/**
	 * Filled by set(key, value) and copied into data by request(); putAll lets it win on a shared
	 * key, so data {a:1} with data2 {a:2} sends a=2.
	 */
	public Map<String,Object> data2;
	/**
	 * Format arguments for url; request() stores the formatted string back into url.
	 */
	public String[] param;
	protected transient Context ctx;
	/**
	 * Gets upload progress from setUpPost and, for queued requests, the result from the pending
	 * thread.
	 */
	public PersistentListener listener;
	/**
	 * Gates only the generic toast in request(); getUrl and postUrl toast ERROR_CON whenever ctx
	 * is set.
	 */
	public boolean print_error = true;
	/**
	 * Holds the running refresh thread per item, so updateAsync skips an item already being
	 * fetched; the key lookup depends on T's equals and hashCode.
	 */
	public transient ConcurrentHashMap<T, Thread> threadMap = new ConcurrentHashMap<T, Thread>();
			
	/**
	 * Non-null while the queue is draining; startPendingRequest starts a new drain only when this
	 * is null.
	 */
	public static Thread pendingThread;
	/**
	 * Shown once by printLastError, which then clears it.
	 */
	private static Status LAST_ERROR;
	/**
	 * Loaded lazily from the stored "persistentRequests" value and saved again after each add and
	 * each successful removal.
	 */
	public static ArrayList<Request> persistentRequests;
	/**
	 * When set, it is attached to the context of every GET and POST, so cookies are shared across
	 * requests.
	 */
	public static CookieStore cookieStore;
	/**
	 * Error envelope checked before full parsing; success depends only on error being empty, not
	 * on status or code.
	 */
	public static class Status implements Serializable {
		public boolean status;
		public int code;
		public String error;
		public boolean isSuccess(){
			return Util.isEmpty(error);
		}
		public void printMsg(Context ctx){
			Util.toast(ctx, error);
		}
		/**
		 * A null reply counts as failure.
		 */
		public static boolean success(Status obj) {
			return obj!=null&&obj.isSuccess();
		}
	}
	
	public Request(){
		
	}
	
	/**
	 * Keeps the full generic type so toObj can parse types such as lists with element types.
	 */
	public Request(String url,TypeToken<T> typeToken){
		super();
		this.url=url;
		// The raw class picks String or parsed; the full type, with its type arguments, is parsed.
		this.cls = (Class<T>) typeToken.getRawType();
		this.type = typeToken.getType();
	}
	/**
	 * type stays null here, so toObj parses with cls alone.
	 */
	public Request(String url,Class<T> cls){
		super();
		this.url=url;
		this.cls = cls;
	}
	public Request<T> set(Map<String, Object> data){
		// The map is copied, so later changes by the caller do not reach this request; any earlier
		// data is replaced.
		this.data = new HashMap<String, Object>(data);
		return this;
	}
	
	/**
	 * Maps are copied, but param and listener are shared. ctx is not carried over and print_error
	 * starts at true again.
	 */
	public Request<T> copy(){
		Request<T> r = new Request<T>();
		r.url = url;
		r.cls = cls;
		r.type = type;
		r.param = param;
		r.listener = listener;
		if(data!=null){
			r.data = new HashMap<String, Object>(data);
		}
		if(data2!=null){
			r.data2 = new HashMap<String, Object>(data2);
		}
		return r;
	}
	
	public Request<T> set(String ...param){
		this.param = param;
		return this;
	}
	
	public Request<T> printError(boolean print_error){
		this.print_error = print_error;
		return this;
	}
	
	public void requestAsync(final Context ctx,final Util.ReturnInterface<T> result){
		// Type 0 runs the call through LoadModel.
		requestAsync(ctx,result,0);
	}
	
	public void requestAsync(){
		// No context, so a plain thread runs request() and the result is discarded.
		requestAsync(null,null,0);
	}
	
	/**
	 * type picks how the call runs: no ctx gives a plain thread, 0 uses LoadModel, 1 uses
	 * loadTask, 2 shows a progress dialog, and any other value does nothing. With no ctx or
	 * with type 2, result runs on the background thread.
	 */
	public void requestAsync(final Context ctx,final Util.ReturnInterface<T> result,int type){
		// Stored before branching so request() and the parsers can toast through it.
		this.ctx = ctx;
		if(ctx==null){
			Thread t = new Thread(){
				public void run(){
					T r = request();
					if(result!=null){
						result.get(r);
					}
				}
			};
			t.start();
		}else if(type==0){
			new LoadModel(ctx){
				@Override
				protected boolean load(Util.ReturnInterface<Integer> update) {
					T r = Request.this.request();
					if(result!=null){
						result.get(r);
					}
					return true;
				}
			}.showAsActivity(ctx);
		}else if(type==1){
			loadTask(ctx, new Runnable() {
				@Override
				public void run() {
					T r = request();
					if(result!=null){
						result.get(r);
					}
				}
			});
		}else if(type==2){
			// Indeterminate dialog. It is cancelled in the finally block, so it closes even when
			// request() or result throws.
			final ProgressDialog dialog = ProgressDialog.show(new ContextThemeWrapper(ctx, R.style.Holo_Base_Theme_Dialog_Light_NoFrame), "Mengambil data", "Harap Menunggu...", true);
			Thread t = new Thread(){
				public void run(){
					try{
						T r = request();
						if(result!=null){
							result.get(r);
						}	
					} finally {
						dialog.cancel();
					}
				}
			};
			t.start();
		}
	}
	
	/**
	 * Returns null on any failure. getUrl and postUrl catch their own errors, so this catch covers
	 * formatting, merging and setUp.
	 */
	public T request() {
		T result = null;
		try{
			if(param!=null&&param.length>0){
				// For example, url "user/%s/items" with param {"7"} becomes "user/7/items".
				url = String.format(url, (Object[])param);
			}
			Log.w("Response:URL:",""+url);
			if(data2!=null){
				if(data==null){
					data = new HashMap<String, Object>();
				}
				// The merge changes data itself, so data2 entries stay in data after the call.
				data.putAll(data2);
			}
			if(data==null){
				result = getUrl(url,cls);
			}else {
				// Adds the signed-in user's data to the map before it is turned into the POST
				// body.
				setUp(data);
				result = postUrl(url, data,cls);
			}
		} catch (Exception e) {	
			Log.w("Response:E:",Log.getStackTraceString(e));
			if(print_error&&ctx!=null){
				Util.toast(ctx, "Can't connect to server please check your internet connection and tries again !");
			}
		}
		return result;
	}
	
	/**
	 * When a user is signed in, hands the map to the current profile to add its user data.
	 */
	public void setUp(Map<String, Object> data) {
		if(data==null){
			data= new HashMap<String, Object>();
		}
		if(Profile.getCurrent().isSignin()){
			Profile.getCurrent().setUserData(data);
		}
	}

	/**
	 * Sets the toast context without starting a call.
	 */
	public Request<T> context(Context mCtx) {
		this.ctx = mCtx;
		return this;
	}

	public Request<T> set(String key , Object value) {
		if(data2==null){
			data2 = new HashMap<String, Object>();
		}
		// A null value removes the key, so set("q", null) drops q from the next call.
		if(value!=null){
			data2.put(key, value);
		}else {
			data2.remove(key);
		}
		return this;
	}
	
	/**
	 * Uses a fresh client per call and shuts its connections down in finally. Returns null if
	 * anything throws.
	 */
	public T getUrl(String url,Class<T> cls){
		T o = null;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpContext localContext = new BasicHttpContext();
			if(cookieStore!=null){
				localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			}
			// Append the last known location as query parameters
			if(Util.latestLocation!=null){
				// Only GETs carry the location. "list" becomes "list?lat=1.5&long=2.5", while
				// "list?p=1" gets "&lat=1.5&long=2.5" added.
				url += (url.contains("?")?"&":"?")+"lat="+Util.latestLocation.getLatitude()+"&long="+Util.latestLocation.getLongitude();
			}
			HttpGet req = new HttpGet(BASE_URL+url);
			setUp(req);
			HttpResponse response = client.execute(req,localContext);
			HttpEntity resEntity = response.getEntity();
			InputStream is = resEntity.getContent();
			// Compares the cls argument, not the field; String gets the unparsed body.
			if(cls!=String.class){
				o = toObj(is);
			}else {
				o = (T) Util.streamToString(is);
			}
		} catch (Exception e) {
			Log.w("Response:Get:Failed",Log.getStackTraceString(e));
			if(ctx!=null){
				Util.toast(ctx, ERROR_CON);
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
		return o;
	}
	
	/**
	 * Same flow as getUrl but without the location, sending data as a multipart entity.
	 */
	public T postUrl(String url,Map<String, Object> data,Class<T> cls) {
		T o = null;
		HttpClient client = new DefaultHttpClient();
		try {
	         HttpContext localContext = new BasicHttpContext();
	         if(cookieStore!=null){
	        	 localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	         }
	         HttpPost req = new HttpPost(BASE_URL+url);
	         // The entity is set before the profile's user data is added to the request.
	         setUpPost(req,data);
	         setUp(req);
	         Log.w("Response:Post:Param:",""+Util.parser.toJson(data));
	         HttpResponse response = client.execute(req,localContext);	        	
	         HttpEntity resEntity = response.getEntity();
	         InputStream is = resEntity.getContent();
	         if(cls!=String.class){
	        	 o = toObj(is);
	         }else {
	        	 o = (T) Util.streamToString(is);
	         }
        } catch (Exception e) {
        	Log.w("Response:Post:Failed",Log.getStackTraceString(e));
        	if(ctx!=null){
        		Util.toast(ctx, ERROR_CON);
        	}
        } finally {
        	client.getConnectionManager().shutdown();
        }
		return o;
	}

	protected void setUp(HttpRequestBase req) {
		if(Profile.getCurrent().isSignin()){
			Profile.getCurrent().setUserData(req);
		}
	}

	
	protected void setUpPost(HttpPost req,Map<String,Object> data) throws UnsupportedEncodingException{
		CustomMultiPartEntity reqEntity = new CustomMultiPartEntity();
		 Iterator<Map.Entry<String, Object>> it = data.entrySet().iterator();
		 long size = 0;
		 while (it.hasNext()) {
			Map.Entry<String, ?> entry = it.next();
			if(entry.getValue() instanceof File){
				reqEntity.addPart(""+entry.getKey(), new FileBody((File) entry.getValue(),"image/*"));
				size += (""+entry.getKey()).length() + ((File)entry.getValue()).length();
			}else {
			    reqEntity.addPart(""+entry.getKey(), new StringBody(""+entry.getValue()));
			}
		}
		 final long s = size;
		 reqEntity.setListener(new CustomMultiPartEntity.ProgressListener() {

				@Override
				public void transferred(long num) throws IOException {
					if(listener!=null&&s>0){
						listener.setProgress((int)((num*100)/s));
					}
				}
			});
		 req.setEntity(reqEntity);
	}

	public T toObj(InputStream is) throws Exception {
		// Parses into this request's own class, using type when it is set.
		return toObj(is, this.cls);
	}
	
	public <A> A toObj(InputStream is,Class<A> cls) throws Exception {
		A o = null;
		// The body is read to a string once, so it can be parsed twice.
		String body = Util.streamToString(is);
		Log.w("Response:"+url,""+body);
		Status s = new Status();
		try{
			// If this throws, s stays the new Status, whose error is unset, so the body goes on to
			// full parsing.
			s = Util.parser.fromJson(body, Status.class);
		} catch (Exception e){
			
		}
		// A Status with a non-empty error toasts it and returns null without parsing the body as a
		// T.
		if(s != null && !s.isSuccess()){
			if(ctx!=null&&!Util.isEmpty(s.error)){
				Util.toast(ctx, s.error);
			}
		}else {
			
			// type applies only when asked for this.cls. A Request from TypeToken<List<Item>>
			// parses with List<Item>, but toObj(is, Other.class) uses Other.class.
			o = Util.parser.fromJson(body, type != null && cls == this.cls ? type : cls);
		}
		return o;
	}
	
	public static void printLastError(Context ctx) {
		if(LAST_ERROR!=null){
			LAST_ERROR.printMsg(ctx);
			LAST_ERROR = null;
		}
	}
	
	/**
	 * Blocking form of updateAsync: fetches, merges the result into a Model item and clears its
	 * threadMap entry; other items are ignored.
	 */
	public void update(T item) {
		if(item instanceof Model){
			Model model = (Model)item;
			T r = request();
			model.merge((Model) r);
			threadMap.remove(item);
		}
	}
	
	/**
	 * Returns the item at once; the merge and updateView happen later on the new thread. Calls for
	 * an item already in threadMap start nothing.
	 */
	public T updateAsync(final T item) {
		if(item instanceof Model&&!threadMap.containsKey(item)){
			final Model model = (Model)item;
			Thread t = new Thread() {
				@Override
				public void run() {
					T r = request();
					model.merge((Model) r);
					model.updateView();
					threadMap.remove(item);
				}
			};
			threadMap.put(item, t);
			t.start();
		}
		return item;
	}
	
	/**
	 * The listener's ctx is transient, so a request reloaded from storage has a listener id but no
	 * context.
	 */
	public void persistentRequest(Context ctx,String listenerID) {
		
		if(persistentRequests ==null){
			persistentRequests = new ArrayList<Request>(Arrays.asList(Util.getVar("persistentRequests", Request[].class, new Request[0])));
		}
		if(!Util.isEmpty(listenerID)){
			this.listener = new PersistentListener(listenerID);
			this.listener.setContext(ctx);
		}
		persistentRequests.add(this);
		Util.setVar("persistentRequests", persistentRequests);
		startPendingRequest(ctx);	
	}

	/**
	 * Can be called at startup to resume a queue saved by an earlier run.
	 */
	public static void startPendingRequest(Context ctx) {
		if(persistentRequests ==null){
			persistentRequests = new ArrayList<Request>(Arrays.asList(Util.getVar("persistentRequests", Request[].class, new Request[0])));
		}
		if(pendingThread==null){
			pendingThread = new Thread(){
				public void run(){
					// Stops at the first failed request and keeps it queued
					while (!persistentRequests.isEmpty()) {
						Request r = persistentRequests.get(0);
						Object o = r.request();
						// Success is a non-null result that, when it is a Status, has no error.
						// The listener hears about it before the request leaves the queue.
						if(o!=null&&(!(o instanceof Status)||((Status) o).isSuccess())){
							if(r.listener!=null){
								((Util.ReturnInterface) r.listener).get(o);
							}
							persistentRequests.remove(0);
							Util.setVar("persistentRequests", persistentRequests);
						}else {
							break;
						}
					}
					// Cleared so that the next call can start a new drain.
					pendingThread = null;
				}
			};
			pendingThread.start();
		}	
		
	}
	
	/**
	 * Looks up R.id.loading only for an Activity context. Otherwise the view is null and
	 * LoadingThread shows and hides nothing. Returns the started thread.
	 */
	public static Thread loadTask(final Context ctx,final Runnable runnable){
		View loading = null;
		if(ctx instanceof Activity){
			loading = ((Activity)ctx).findViewById(R.id.loading);
		}
		LoadingThread t = new LoadingThread(runnable, loading);
		t.start();
		return t;
	}
	/**
	 * Relays results through SimpleReceiver broadcasts keyed by id, with progress sent under
	 * "progress:" plus id.
	 */
	public static class PersistentListener<T extends Serializable> implements Util.ReturnInterface<T> {
		public String id;
		public transient Context ctx;
		
		public PersistentListener(){
			
		}
		
		public PersistentListener(String id){
			this.id = id;
		}
		
		public void setContext(Context context) {
			this.ctx = context;
		}

		public void setProgress(int i){
			SimpleReceiver.broadcast(ctx, "progress:"+id, i);
		}
		
		@Override
		public void get(T obj) {
			SimpleReceiver.broadcast(ctx, id, obj);		
		}
		
	}
}
