/*
 * Mutable holder for one camera's settings and live state. The adapters create it and change it in
 * place, so every holder of a reference sees the updates. setCamera replaces name, DID, user and
 * password together, while status, mode, authority, subscription and picture each have their own
 * setter.
 */
package object.p2pipcam.bean;

import android.graphics.Bitmap;

/**
 * One camera of the list. Status is 0 until the P2P library reports one.
 */
public class CameraParamsBean {
	private String name;
	private String did;
	private String user;
	private String pwd;
	private int status = 0;
	private int mode = 0;
	/**
	 * False until setAuthority is called; CameraListAdapter sets it from a credential comparison.
	 */
	private boolean authority = false;
	private String subscribeToken;
	private String subscribeID;
	/**
	 * Null until a picture is set; the list row passes it to setImageBitmap, so null shows no
	 * picture.
	 */
	private Bitmap bmp = null;

	public CameraParamsBean(String name, String did, String user, String pwd,
			String subscribeToken, String subscribeID) {
		this.name = name;
		this.did = did;
		this.user = user;
		this.pwd = pwd;
		this.subscribeToken = subscribeToken;
		this.subscribeID = subscribeID;
	}

	public String getName() {
		return name;
	}

	public String getDid() {
		return did;
	}

	public String getUser() {
		return user;
	}

	public String getPwd() {
		return pwd;
	}

	/**
	 * Status, mode, authority, subscription and picture are kept, even when the DID changes.
	 */
	public void setCamera(String name, String did, String user, String pwd) {
		this.name = name;
		this.did = did;
		this.user = user;
		this.pwd = pwd;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isAuthority() {
		return authority;
	}

	public void setAuthority(boolean authority) {
		this.authority = authority;
	}

	public String getSubscribeToken() {
		return subscribeToken;
	}

	public void setSubscribeToken(String subscribeToken) {
		this.subscribeToken = subscribeToken;
	}

	public String getSubscribeID() {
		return subscribeID;
	}

	public void setSubscribeID(String subscribeID) {
		this.subscribeID = subscribeID;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}
}
