/*
 * Shared request definitions, each pairing a server path with its response type.
 */
package com.bi.kalam;

import com.bi.Request;
import com.bi.kalam.model.MainContainer;
import com.bi.kalam.model.Profile;
import com.bi.kalam.model.Subscribe;

public class Constant {
	public final static Request<MainContainer> RELOAD = new Request<MainContainer>("api/contents", MainContainer.class);
	public final static Request<Subscribe> SUBSCRIBE = new Request<Subscribe>("api/subscribe", Subscribe.class);
	public final static Request<Profile> LOGIN = new Request<Profile>("register", Profile.class);
	/**
	 * Play, download and share all go to api/event and differ only in the type value: 1, 2 or 3.
	 */
	public final static Request<Request.Status> PLAY = new Request<Request.Status>("api/event", Request.Status.class).set("type", 1);
	public final static Request<Request.Status> DOWNLOAD = new Request<Request.Status>("api/event", Request.Status.class).set("type", 2);
	public final static Request<Request.Status> SHARE = new Request<Request.Status>("api/event", Request.Status.class).set("type", 3);
}
