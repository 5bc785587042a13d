/*
 * Carries the state of one device login: a Server record, host and name, credentials, session ids,
 * firmware version, port, URL scheme prefix, login method code and link fields. A Session can be
 * built field by field, copied from another Session, or rebuilt from an Android Parcel. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so both must change
 * together. The port is kept twice, as the int mPort and as the string serverPort with a leading
 * colon. The Server is handed out and taken in as new instances rather than shared.
 */
package com.zendavel.login.common.component;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendavel.login.vo.Server;

public class Session implements Parcelable
{
    private Server mServer = new Server();
    private String serverName = "";
    private String serverHost = "";
    private String serverPort = "";
    private String username = "";
    private String password = "";
    private String serverWebDavPort = "";
    private String useSSL = SSLOFF;
    private boolean isAdmin = false;

    private String sid = "";
    private String qsyncSid = "";
    private String firmwareVersion = "";

    public static final int METHOD_HOST = 0;
    public static final int METHOD_LOCAL = 1;
    public static final int METHOD_MYCLOUDNAS = 2;
    public static final int METHOD_DDNS = 3;
    public static final int METHOD_EXTERNAL = 4;
    public static final int METHOD_TUTK_TUNNEL = 5;
    public static final int METHOD_TUTK_TUNNEL_RETRY = 6;
    public static final String SSLON = "https://";
    public static final String SSLOFF = "http://";
    /**
     * These "1"/"0" strings are what the full constructor accepts for SSL and maps to the SSLON or
     * SSLOFF prefix.
     */
    public static final String requestON = "1";
    public static final String requestOFF = "0";
    /**
     * Defaults to 8080 while serverPort starts empty, so the two forms disagree until setPortInt
     * or the full constructor sets both.
     */
    private int mPort = 8080;
    private long mVerifiedPeriod = 0;
    private int mLoginMethod = METHOD_HOST;	//0 = host, 1 = local, 2 = cloud, 3 = ddns, 4 = external, 5 = cloudlink, 6 = cloudlink retry
    private String mVlinkId = "";
    private String mVlinkHost = "";
    private String mDeviceIP = "";


    public Session() {
        super();
    }

    public Session(String serverName, String serverHost, String username, String password) {
        super();
        this.serverName = serverName;
        this.serverHost = serverHost;
        this.username = username;
        this.password = password;
    }

    public Session(String serverName, String serverHost, String username, String password,
            boolean isAdmin, String sid, String port, String useSSL, String firmwareVersion, String deviceIp) {
        super();
        this.serverName = serverName;
        this.serverHost = serverHost;
        this.username = username;
        this.password = password;
        this.isAdmin = isAdmin;
        this.sid = sid;
        this.firmwareVersion = firmwareVersion;
        this.serverPort = ":" + port;
        this.mPort = Integer.parseInt(port);
        if (useSSL.equals(requestON)) {
            this.useSSL = SSLON;
        } else {
            this.useSSL = SSLOFF;
        }

        this.mDeviceIP = deviceIp;
    }

    //copy constructor
    public Session(Session user) {
        // A null source leaves every field at its default.
        if (user != null) {
            // Each field is copied across, with the Server rebuilt from the one getServer returns.
            this.mServer = new Server(user.getServer());
            // new String(...) throws NullPointerException on a null field, so copying a Session
            // whose name, host, ids, port string, scheme, credentials or firmware was set to null
            // fails.
            this.serverName = new String(user.serverName);
            this.serverHost = new String(user.serverHost);
            this.isAdmin = user.isAdmin;
            this.sid = new String(user.sid);
            this.qsyncSid = new String(user.qsyncSid);
            this.serverPort = new String(user.serverPort);
            this.useSSL = new String(user.useSSL);
            this.username = new String(user.username);
            this.password = new String(user.password);
            // These fields are assigned directly, so unlike the ones above they carry a null
            // across without throwing.
            this.serverWebDavPort = user.serverWebDavPort;
            this.firmwareVersion = new String(user.firmwareVersion);
            this.mPort = user.mPort;
            this.mVerifiedPeriod = user.mVerifiedPeriod;
            this.mLoginMethod = user.mLoginMethod;
            this.mVlinkId = user.mVlinkId;
            this.mVlinkHost = user.mVlinkHost;
            this.mDeviceIP = user.mDeviceIP;
        }
    }

    /**
     * Field order here must match writeToParcel one for one; reading out of order shifts every
     * later value.
     */
    public Session(Parcel in) {
        this.mServer = in.readParcelable(Server.class.getClassLoader());
        this.serverName = in.readString();
        this.serverHost = in.readString();
        this.serverPort = in.readString();
        this.username = in.readString();
        this.password = in.readString();
        this.serverWebDavPort = in.readString();
        this.useSSL = in.readString();
        // Admin is written as the int 1 or 0, and only 1 reads back as true.
        this.isAdmin = in.readInt() == 1;
        this.sid = in.readString();
        this.qsyncSid = in.readString();
        this.firmwareVersion = in.readString();
        this.mPort = in.readInt();
        this.mVerifiedPeriod = in.readLong();
        this.mLoginMethod = in.readInt();
        this.mVlinkId = in.readString();
        this.mVlinkHost = in.readString();
        this.mDeviceIP = in.readString();
    }

    /**
     * Zero means the parceled data contains no special objects such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mServer, flags);
        dest.writeString(this.serverName);
        dest.writeString(this.serverHost);
        dest.writeString(this.serverPort);
        dest.writeString(this.username);
        dest.writeString(this.password);
        dest.writeString(this.serverWebDavPort);
        dest.writeString(this.useSSL);
        dest.writeInt(this.isAdmin ? 1 : 0);
        dest.writeString(this.sid);
        dest.writeString(this.qsyncSid);
        dest.writeString(this.firmwareVersion);
        dest.writeInt(this.mPort);
        dest.writeLong(this.mVerifiedPeriod);
        dest.writeInt(this.mLoginMethod);
        dest.writeString(this.mVlinkId);
        dest.writeString(this.mVlinkHost);
        dest.writeString(this.mDeviceIP);
    }

    /**
     * Android uses this static CREATOR to rebuild a Session from a Parcel, delegating to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    public String getDeviceIP() {
        return mDeviceIP;
    }

    public void setDeviceIP(String deviceIP) {
        this.mDeviceIP = deviceIP;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    /**
     * Builds a new Server from the stored one on each call, so the caller gets a separate
     * instance; edits should go back through setServer.
     */
    public Server getServer() {
        return new Server(mServer);
    }

    public void setServer(Server server) {
        this.mServer = new Server(server);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSid() {
        return this.sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getQsyncSid() {
        return qsyncSid;
    }

    public void setQsyncSid(String sid) {
        this.qsyncSid = sid;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String version) {
        this.firmwareVersion = version;
    }

    /**
     * Returns the scheme prefix, ready to place in front of the host, rather than a boolean.
     */
    public String getSSL() {
        return useSSL;
    }

    /**
     * Returns the colon-prefixed form such as ":8080", or "" if no port has been set; use
     * getPortInt for the number.
     */
    public String getPort() {
        return serverPort;
    }

    /**
     * Keeps both port forms in step: 8081 gives mPort 8081 and serverPort ":8081".
     */
    public void setPortInt(int port) {
        this.mPort = port;
        this.serverPort = ":" + port;
    }

    public int getPortInt() {
        return this.mPort;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * Stored exactly as given, with no colon added, unlike serverPort.
     */
    public void setWebDavPort(String port) {
        this.serverWebDavPort = port;
    }

    public String getWebDavPort() {
        return serverWebDavPort;
    }

    public long getVerifiedPeriod() {
		return mVerifiedPeriod;
	}

	public void setVerifiedPeriod(long verifiedPeriod) {
		this.mVerifiedPeriod = verifiedPeriod;
	}

	/**
	 * Expects one of the METHOD_ codes; the value is not checked.
	 */
	public void setLoginMethod(int loginMethod) {
		this.mLoginMethod = loginMethod;
	}

	public int getLoginMethod() {
		return mLoginMethod;
	}

	public void setVlinkId(String tid) {
		this.mVlinkId = tid;
	}

	public String getVlinkId() {
		return mVlinkId;
	}

	public void setVlinkHost(String host) {
		this.mVlinkHost = host;
	}

	public String getVlinkHost() {
		return mVlinkHost;
	}

}
