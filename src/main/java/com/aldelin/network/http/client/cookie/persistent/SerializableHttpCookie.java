/*
 * Lets an HttpCookie, which is not Serializable, pass through Java serialization: writeObject
 * writes seven of its fields and readObject builds a new HttpCookie from them, reading them in the
 * same order.
 */
package com.aldelin.network.http.client.cookie.persistent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * An HttpCookie as the persistent cookie store keeps it in the preferences.
 */
public class SerializableHttpCookie implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient because HttpCookie cannot be serialized itself; the two hooks below carry its
	 * fields instead.
	 */
	private transient HttpCookie cookie;

	public SerializableHttpCookie(HttpCookie cookie) {
		this.cookie = cookie;
	}

	public HttpCookie getCookie() {
		return cookie;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(cookie.getName());
		out.writeObject(cookie.getValue());
		out.writeObject(cookie.getDomain());
		out.writeObject(cookie.getPath());
		out.writeLong(cookie.getMaxAge());
		out.writeInt(cookie.getVersion());
		out.writeBoolean(cookie.getSecure());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Name and value are read first, in write order; fields never written, such as the port,
		// come back at HttpCookie's defaults.
		cookie = new HttpCookie((String) in.readObject(), (String) in.readObject());
		cookie.setDomain((String) in.readObject());
		cookie.setPath((String) in.readObject());
		cookie.setMaxAge(in.readLong());
		cookie.setVersion(in.readInt());
		cookie.setSecure(in.readBoolean());
	}
}
