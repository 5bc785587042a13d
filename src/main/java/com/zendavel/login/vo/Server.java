/*
 * Holds one server entry: host, credentials, port and SSL strings, several other addresses for the
 * same server (local IPs, mycloudnas, ddns, external IP), numeric ports and the state of
 * connection attempts. Instances come from the long constructors, which take stored strings; from
 * an Android Parcel through CREATOR; or from the copy constructor. Each of these paths fills a
 * different set of fields. Address collections travel as ";"-joined strings, written by the
 * ConverIPListToString overloads and parsed back by ConverStringToIPList or
 * ConverStringToIPArrayList. Callers record addresses with AddAlreadyTryAddress and query them
 * with IsAlreadyTry, and the duplicate-host methods compare host against the other addresses.
 */
package com.zendavel.login.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Server implements Parcelable {
    private String ID = "";                 // UUID
    private String name = "";               // string - NAS name
    private String host = "";               // string - IP address or domain name
    private String username = "";           // string
    private String password = "";           // string
    /**
     * Defaults to the same "8080" as portKeyInByUser, but the two are separate fields, so setPort
     * leaves portKeyInByUser unchanged.
     */
    private String port = "8080";             // string
    private String webDavPort = "80";       // string
    private String doRememberPassword = ""; // string
    private String useSSL = "";             // string
    /**
     * Keys and values hold the same address string, as built by ConverStringToIPList, so the map
     * works as a set of addresses that is flattened to a ";"-joined string when parcelled.
     */
    private HashMap<String, String> local_ips=new HashMap<>();
    private String mycloudnas = "";
    private String ddns = "";
    private String external_ip = "";
    private String loginRefresh = "";
    private boolean enableQsync = false;
    private int songCacheNumber = 500;
    private String mDateModified = "";
    private String mPhotoAutoUploadPath = "";
    private boolean isConfigured = false;
    private String vlinkId = "";
    private int mappedLocalPort = -1;
    private String mPreamble = "";
    private String mNASUid = "";
    private String mFWversion = "";
    private String mMAC0 = "";
    private int mInternalHttpPort = -1;
    private int mInternalHttpsPort = -1;
    private int mExternalHttpPort = -1;
    private int mExternalHttpsPort = -1;
    private String mLastConnectAddr = "";
    private String mLastConnectPort = "";
    /**
     * AddAlreadyTryAddress stores each tried address as both key and value, so IsAlreadyTry can
     * match on values and repeated adds collapse into one entry.
     */
    private HashMap<String, String> mAlreadyTryAddressList = new HashMap<>();
    /**
     * Kept as a list rather than a map, so order and duplicates survive the ";"-joined round trip
     * through ConverIPListToString and ConverStringToIPArrayList.
     */
    private ArrayList<String> mConnectAddressList = new ArrayList<>();
    private int mLastConnectType = -1;
    private boolean mRememberLoginFirstPriority = false;
    private int mLoginFirstPriority = 0;
    /**
     * Neither parcelled nor copied by the copy constructor, so it is -1 on any rebuilt instance
     * until setSettingID runs.
     */
    private int mSettingID = -1;
    /**
     * This field and the four below it are also left out of writeToParcel and the copy
     * constructor, so instances rebuilt either way carry the defaults declared here.
     */
    private String mHappyGetList = "";
    private String nasAuthSid = "";
    private String dsAuthSid = "";
    private String portKeyInByUser = "8080";
    private boolean isTrialVersion = false;

    public Server(){
    }

    /**
     * Assigns a fresh random UUID string as ID; every other field keeps its declared default, such
     * as port "8080" and songCacheNumber 500.
     */
    public Server(String name, String host){
        UUID guid = UUID.randomUUID();
        ID = guid.toString();
        this.name = name;
        this.host = host;
    }

    /**
     * The ID comes from the caller rather than being generated, so two instances built from the
     * same arguments compare equal under equals.
     */
    public Server(String id, String name, String host, String username, String password){
        this.ID = id;
        this.name = name;
        this.host = host;
        this.username = username;
        this.password = password;
    }

    public Server(String id, String name, String host, String username, String password, int songCacheNumber){
        this.ID = id;
        this.name = name;
        this.host = host;
        this.username = username;
        this.password = password;
        this.songCacheNumber = songCacheNumber;
    }

    /**
     * Takes useSSL, port, doRememberPassword in that order, the same as the eight-argument
     * setServerInfo, while the longer constructors take doRememberPassword before port and useSSL.
     */
    public Server(String id, String name, String host, String username, String password, String useSSL, String port,
                  String doRememberPassword){
        this.ID = id;
        this.name = name;
        this.host = host;
        this.username = username;
        this.password = password;
        this.useSSL = useSSL;
        this.port = port;
        this.doRememberPassword = doRememberPassword;
    }

    public Server(String id, String name, String host, String username, String password, String doRememberPassword, String port, String useSSL,
                  String local_ips, String mycloudnas, String ddns, String external_ip, int songCacheNumber){
        this.ID = id;
        this.name = name;
        this.host = host;
        this.username = username;
        this.password = password;
        this.doRememberPassword = doRememberPassword;
        this.port = port;
        this.useSSL = useSSL;
        this.local_ips = ConverStringToIPList(local_ips);
        this.mycloudnas = mycloudnas;
        this.ddns = ddns;
        this.external_ip = external_ip;
        this.songCacheNumber = songCacheNumber;
    }

    /**
     * The three list arguments are strings: local_ips and alreadytrylist go through the map
     * parser, connectlist through the list parser, and none may be null. vlinkId, mappedLocalPort,
     * isConfigured and the preamble keep their defaults.
     */
    public Server(String id, String name, String host, String username, String password, String doRememberPassword, String port, String useSSL,
                  String local_ips, String mycloudnas, String ddns, String external_ip, int songCacheNumber, String loginRefresh, String webDavPort,
                  String modifiedTime, boolean mEnableQsync, String photoAutoUploadPath, String mNASUid, String mFWversion, String mMAC0, int mInternalHttpPort, int mInternalHttpsPort, int mExternalHttpPort, int mExternalHttpsPort,
                  String lastConnectAddr, String lastConnectPort, String alreadytrylist, String connectlist, int lastConnectType, boolean rememberLoginFirstPriority, int loginFirstPriority){
        this.ID = id;
        this.name = name;
        this.host = host;
        this.username = username;
        this.password = password;
        this.doRememberPassword = doRememberPassword;
        this.port = port;
        this.useSSL = useSSL;
        this.local_ips = ConverStringToIPList(local_ips);
        this.mycloudnas = mycloudnas;
        this.ddns = ddns;
        this.external_ip = external_ip;
        this.songCacheNumber = songCacheNumber;
        this.loginRefresh = loginRefresh;
        this.webDavPort = webDavPort;
        this.mDateModified = modifiedTime;
        this.enableQsync = mEnableQsync;
        this.mPhotoAutoUploadPath = photoAutoUploadPath;
        this.mNASUid = mNASUid;
        this.mFWversion = mFWversion;
        this.mMAC0 = mMAC0;
        this.mInternalHttpPort = mInternalHttpPort;
        this.mInternalHttpsPort = mInternalHttpsPort;
        this.mExternalHttpPort = mExternalHttpPort;
        this.mExternalHttpsPort = mExternalHttpsPort;
        this.mLastConnectAddr = lastConnectAddr;
        this.mLastConnectPort = lastConnectPort;
        this.mAlreadyTryAddressList = ConverStringToIPList(alreadytrylist);
        this.mConnectAddressList = ConverStringToIPArrayList(connectlist);
        this.mLastConnectType = lastConnectType;
        this.mRememberLoginFirstPriority = rememberLoginFirstPriority;
        this.mLoginFirstPriority = loginFirstPriority;
    }



    /**
     * Sets the same fields as the constructor above except songCacheNumber and enableQsync, which
     * stay 500 and false. Here password comes after useSSL, so arguments cannot be passed
     * positionally between the two forms.
     */
    public Server(String id, String name, String host, String username, String doRememberPassword, String port, String useSSL,
                  String password, String local_ips, String mycloudnas, String ddns, String external_ip, String loginRefresh, String webDavPort,
                  String modifiedTime, String photoAutoUploadPath, String mNASUid, String mFWversion, String mMAC0, int mInternalHttpPort, int mInternalHttpsPort, int mExternalHttpPort, int mExternalHttpsPort,
                  String lastConnectAddr, String lastConnectPort, String alreadytrylist, String connectlist, int lastConnectType, boolean rememberLoginFirstPriority, int loginFirstPriority){
        this.ID = id;
        this.name = name;
        this.host = host;
        this.username = username;
        this.password = password;
        this.doRememberPassword = doRememberPassword;
        this.port = port;
        this.useSSL = useSSL;
        this.local_ips = ConverStringToIPList(local_ips);

        this.mycloudnas = mycloudnas;
        this.ddns = ddns;
        this.external_ip = external_ip;
        this.loginRefresh = loginRefresh;
        this.webDavPort = webDavPort;
        this.mDateModified = modifiedTime;
        this.mPhotoAutoUploadPath = photoAutoUploadPath;
        this.mNASUid = mNASUid;
        this.mFWversion = mFWversion;
        this.mMAC0 = mMAC0;
        this.mInternalHttpPort = mInternalHttpPort;
        this.mInternalHttpsPort = mInternalHttpsPort;
        this.mExternalHttpPort = mExternalHttpPort;
        this.mExternalHttpsPort = mExternalHttpsPort;
        this.mLastConnectAddr = lastConnectAddr;
        this.mLastConnectPort = lastConnectPort;
        this.mAlreadyTryAddressList = ConverStringToIPList(alreadytrylist);
        this.mConnectAddressList = ConverStringToIPArrayList(connectlist);
        this.mLastConnectType = lastConnectType;
        this.mRememberLoginFirstPriority = rememberLoginFirstPriority;
        this.mLoginFirstPriority = loginFirstPriority;
    }

    /**
     * Generates a new UUID like the two-argument constructor, and also copies port into
     * portKeyInByUser, so both start equal and change separately afterwards.
     */
    public Server(String name, String host, boolean isConfigured, String port, String preamble){
        UUID guid = UUID.randomUUID();
        ID = guid.toString();
        this.name = name;
        this.host = host;
        this.isConfigured = isConfigured;
        this.port = port;
        mPreamble = preamble;
        portKeyInByUser = port;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Each readString or readInt
     * takes the next slot, so adding, removing or reordering a field on one side only shifts every
     * later field. Booleans come back from ints where 1 means true, and the three collection
     * strings are parsed again.
     */
    public Server(Parcel in) {
        ID = in.readString();
        name = in.readString();
        host = in.readString();
        username = in.readString();
        password = in.readString();
        port = in.readString();
        webDavPort = in.readString();
        doRememberPassword = in.readString();
        useSSL = in.readString();
        local_ips = ConverStringToIPList(in.readString());
        mycloudnas = in.readString();
        ddns = in.readString();
        external_ip = in.readString();
        loginRefresh = in.readString();
        enableQsync = in.readInt() == 1;
        songCacheNumber = in.readInt();
        mDateModified = in.readString();
        mPhotoAutoUploadPath = in.readString();
        isConfigured = in.readInt() == 1;
        vlinkId = in.readString();
        mappedLocalPort = in.readInt();
        mPreamble = in.readString();
        mNASUid = in.readString();
        mFWversion = in.readString();
        mMAC0 = in.readString();
        mInternalHttpPort = in.readInt();
        mInternalHttpsPort = in.readInt();
        mExternalHttpPort = in.readInt();
        mExternalHttpsPort = in.readInt();
        mLastConnectAddr = in.readString();
        mLastConnectPort = in.readString();
        mAlreadyTryAddressList = ConverStringToIPList(in.readString());
        mConnectAddressList = ConverStringToIPArrayList(in.readString());
        mLastConnectType = in.readInt();
        mRememberLoginFirstPriority = (in.readInt() == 1);
        mLoginFirstPriority = in.readInt();

    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the collections as ";"-terminated strings, so an entry containing ";" (or ",", for
     * the two maps) splits into several entries on reading.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(ID);
        out.writeString(name);
        out.writeString(host);
        out.writeString(username);
        out.writeString(password);
        out.writeString(port);
        out.writeString(webDavPort);
        out.writeString(doRememberPassword);
        out.writeString(useSSL);
        out.writeString(ConverIPListToString(local_ips));
        out.writeString(mycloudnas);
        out.writeString(ddns);
        out.writeString(external_ip);
        out.writeString(loginRefresh);
        out.writeInt(enableQsync ? 1 : 0);
        out.writeInt(songCacheNumber);
        out.writeString(mDateModified);
        out.writeString(mPhotoAutoUploadPath);
        out.writeInt(isConfigured ? 1 : 0);
        out.writeString(vlinkId);
        out.writeInt(mappedLocalPort);
        out.writeString(mPreamble);
        out.writeString(mNASUid);
        out.writeString(mFWversion);
        out.writeString(mMAC0);
        out.writeInt(mInternalHttpPort);
        out.writeInt(mInternalHttpsPort);
        out.writeInt(mExternalHttpPort);
        out.writeInt(mExternalHttpsPort);
        out.writeString(mLastConnectAddr);
        out.writeString(mLastConnectPort);
        out.writeString(ConverIPListToString(mAlreadyTryAddressList));
        out.writeString(ConverIPListToString(mConnectAddressList));
        out.writeInt(mLastConnectType);
        out.writeInt(mRememberLoginFirstPriority ? 1 : 0);
        out.writeInt(mLoginFirstPriority);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances from a parcel; here
     * it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Server> CREATOR = new Parcelable.Creator<Server>() {
        public Server createFromParcel(Parcel in) {
            return new Server(in);
        }

        // Only allocates the array, whose slots start null.
        public Server[] newArray(int size) {
            return new Server[size];
        }
    };

    // Copy constructor.
    public Server(Server src){
        // A null source leaves every field at its declared default. The collections are assigned
        // by reference, so the copy and the source share local_ips, mAlreadyTryAddressList and
        // mConnectAddressList, and a clear or put through one is seen by the other. The preamble,
        // setting ID, session ids, port key and trial flag are not copied and keep their defaults.
        if( src != null){
            ID = src.ID;
            name = src.name;
            host = src.host;
            username = src.username;
            password = src.password;
            doRememberPassword = src.doRememberPassword;
            port = src.port;
            useSSL = src.useSSL;
            local_ips = src.local_ips;
            mycloudnas = src.mycloudnas;
            ddns = src.ddns;
            external_ip = src.external_ip;
            loginRefresh = src.loginRefresh;
            webDavPort = src.webDavPort;
            mDateModified = src.mDateModified;
            enableQsync = src.enableQsync;
            songCacheNumber = src.songCacheNumber;
            mPhotoAutoUploadPath = src.mPhotoAutoUploadPath;
            isConfigured = src.isConfigured;
            vlinkId = src.vlinkId;
            mappedLocalPort = src.mappedLocalPort;
            mNASUid = src.mNASUid;
            mFWversion = src.mFWversion;
            mMAC0 = src.mMAC0;
            mInternalHttpPort = src.mInternalHttpPort;
            mInternalHttpsPort = src.mInternalHttpsPort;
            mExternalHttpPort = src.mExternalHttpPort;
            mExternalHttpsPort = src.mExternalHttpsPort;
            mLastConnectAddr = src.mLastConnectAddr;
            mLastConnectPort = src.mLastConnectPort;
            mAlreadyTryAddressList = src.mAlreadyTryAddressList;
            mConnectAddressList = src.mConnectAddressList;
            mLastConnectType = src.mLastConnectType;
            mRememberLoginFirstPriority = src.mRememberLoginFirstPriority;
            mLoginFirstPriority = src.mLoginFirstPriority;
        }
    }

    /**
     * Two servers match when ID, host, username, password, port and useSSL are all equal as
     * strings; name and every other field are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        final Server otherServer = (Server) obj;
        if (otherServer == null)
            return false;

        if (ID.equals(otherServer.ID) && host.equals(otherServer.host) && username.equals(otherServer.username)
                && password.equals(otherServer.password) &&  port.equals(otherServer.port) && useSSL.equals(otherServer.useSSL)){
            return true;
        }
        return false;
    }

    /**
     * This overload is chosen at compile time when the argument's static type is Server, and it
     * applies the same six-field test as equals(Object).
     */
    public boolean equals(Server otherServer) {
        if (otherServer == null)
            return false;

        if (ID.equals(otherServer.ID) && host.equals(otherServer.host) && username.equals(otherServer.username)
                && password.equals(otherServer.password) &&  port.equals(otherServer.port) && useSSL.equals(otherServer.useSSL)){
            return true;
        }
        return false;
    }

    /**
     * Replaces the connection details in place but keeps ID, songCacheNumber, webDavPort and the
     * modified time. The two maps and the list are stored by reference, so later changes the
     * caller makes to them appear here.
     */
    public void setServerInfo(String name, String host, String username, String password, String doRememberPassword, String port, String useSSL,
                              HashMap<String, String> local_ips, String mycloudnas, String ddns, String external_ip, String loginRefresh, boolean enableQsync, String photoAutoUploadPath,
                              String mNASUid, String mFWversion, String mMAC0, int mInternalHttpPort, int mInternalHttpsPort, int mExternalHttpPort, int mExternalHttpsPort,
                              String lastConnectAddr, String lastConnectPort, HashMap<String, String> alreadyTryAddressList, ArrayList<String> connectList, int lastConnectType)
    {
        this.name = name;
        this.host = host;
        this.username = username;
        this.password = password;
        this.doRememberPassword = doRememberPassword;
        this.port = port;
        this.useSSL = useSSL;
        this.local_ips = local_ips;
        this.mycloudnas = mycloudnas;
        this.ddns = ddns;
        this.external_ip = external_ip;
        this.loginRefresh = loginRefresh;
        this.enableQsync = enableQsync;
        this.mPhotoAutoUploadPath = photoAutoUploadPath;
        this.mNASUid = mNASUid;
        this.mFWversion = mFWversion;
        this.mMAC0 = mMAC0;
        this.mInternalHttpPort = mInternalHttpPort;
        this.mInternalHttpsPort = mInternalHttpsPort;
        this.mExternalHttpPort = mExternalHttpPort;
        this.mExternalHttpsPort = mExternalHttpsPort;
        this.mLastConnectAddr = lastConnectAddr;
        this.mLastConnectPort = lastConnectPort;
        this.mAlreadyTryAddressList = alreadyTryAddressList;
        this.mConnectAddressList = connectList;
        this.mLastConnectType = lastConnectType ;

    }

    public String getID(){
        return ID;
    }

    public void setID(String id){
        ID = id;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getPort(){
        return port;
    }

    public void setPort(String port){
        this.port = port;
    }

    public String getSSL(){
        return useSSL;
    }

    public void setSSL(String useSSL){
        this.useSSL = useSSL;
    }

    public void setDoRememberPassword(String remember){
        doRememberPassword = remember;
    }

    public String getDoRememberPassword(){
        return doRememberPassword;
    }

    public void setRememberPassword(String doRememberPassword){
        this.doRememberPassword = doRememberPassword;
    }

    public String getHost(){
        return host;
    }

    public void setHost(String host){
        this.host = host;
    }

    public String getUsername(){
        return username;
    }

    public void setUsername(String username){
        this.username = username;
    }

    public String getPassword(){
        return password;
    }

    public void setPassword(String password){
        this.password = password;
    }

    /**
     * Returns the live map, not a copy, so edits through it change this server.
     */
    public HashMap<String, String> getLocalIP(){return local_ips;}

    public String getLocalIPstring(){return ConverIPListToString(getLocalIP());}

    /**
     * A fixed path that does not depend on any field; getDisplayPhotoAutoUploadPath rewrites this
     * same prefix for display.
     */
    public String getQsyncPath(){
        return "/home/.Qsync/";
    }

    public String getPhotoAutoUploadPath(){
        return mPhotoAutoUploadPath;
    }

    public String getNASUid(){
        return mNASUid;
    }

    public String getFWversion(){
        return mFWversion;
    }

    public String getLastConnectAddr(){
        return mLastConnectAddr;
    }

    public int getLastConnectType(){
        return mLastConnectType;
    }

    public String getLastConnectPort(){
        return mLastConnectPort;
    }

    public String getMAC0(){
        return mMAC0;
    }

    public int getInternalHttpPort(){
        return mInternalHttpPort;
    }

    public int getInternalHttpsPort(){
        return mInternalHttpsPort;
    }

    public int getExternalHttpPort(){
        return mExternalHttpPort;
    }

    public int getExternalHttpsPort(){
        return mExternalHttpsPort;
    }

    /**
     * Plain text replacement of every occurrence: "/home/.Qsync/Camera Uploads" becomes
     * "/Qsync/Camera Uploads", and paths without the prefix come back unchanged.
     */
    public String getDisplayPhotoAutoUploadPath(){
        return mPhotoAutoUploadPath.replace("/home/.Qsync", "/Qsync");
    }

    public void setPhotoAutoUploadPath(String Path){
        mPhotoAutoUploadPath = Path;
    }

    public void setNASUid(String Uid){
        mNASUid = Uid;
    }

    public void setFWversoin(String version){
        mFWversion = version;
    }

    public void setLastConnectAddr(String addr){
        mLastConnectAddr = addr;
    }

    public void setLastConnectType(int type){
        mLastConnectType = type;
    }

    public void setLastConnectPort(String port){
        mLastConnectPort = port;
    }

    public void setMAC0(String Mac0){
        mMAC0 = Mac0;
    }

    public void setInternalHttpPort(int InternalHttpPort){
        mInternalHttpPort = InternalHttpPort;
    }

    public void setInternalHttpsPort(int InternalHttpsPort){
        mInternalHttpsPort = InternalHttpsPort;
    }

    public void setExternalHttpPort(int ExternalHttpPort){
        mExternalHttpPort = ExternalHttpPort;
    }

    public void setExternalHttpsPort(int ExternalHttpsPort){
        mExternalHttpsPort = ExternalHttpsPort;
    }

    /**
     * Sits under the same "/home/.Qsync" prefix that getDisplayPhotoAutoUploadPath rewrites.
     */
    public String getQsyncDefaultCameraUploadPath(){
        return "/home/.Qsync/Camera Uploads";
    }

    public boolean getEnableQsync(){
        return enableQsync;
    }

    public String getVlinkId(){
        return vlinkId;
    }

    public void setVlinkId(String id){
        // new String(id) makes a separate String object with the same characters; a null id throws
        // NullPointerException here.
        vlinkId = new String(id);
    }

    public int getMappedLocalPort(){
        return mappedLocalPort;
    }

    public void setMappedLocalPort(int port){
        mappedLocalPort = port;
    }

    public void setEnableQsync(boolean enableQsync){
        this.enableQsync = enableQsync;
    }

    /**
     * A null or empty map is ignored and the previous addresses stay, so this setter cannot clear
     * the map; a non-empty map is kept by reference.
     */
    public void setLocalIP(HashMap<String, String> local_ips){
        if(local_ips != null && local_ips.size()>0){
            this.local_ips = local_ips;
        }
    }

    public String getMycloudnas(){
        return mycloudnas;
    }

    public void setMycloudnas(String mycloudnas){
        // Null is ignored, so the field stays non-null for the case-insensitive comparisons in
        // hasDuplicateHostInfo and getDuplicateHostInfoType.
        if(mycloudnas != null) {
            this.mycloudnas = mycloudnas;
        }
    }

    public String getDDNS(){
        return ddns;
    }

    public void setDDNS(String ddns){
        // Null is ignored for the same reason as in setMycloudnas, keeping ddns usable in the
        // duplicate-host comparisons.
        if(ddns != null){
            this.ddns = ddns;
        }
    }

    public String getExternalIP(){
        return external_ip;
    }

    public void setExternalIP(String external_ip){
        // Null is ignored so the exact comparison against host in the duplicate-host checks always
        // has a string to compare.
        if(external_ip != null){
            this.external_ip = external_ip;
        }
    }

    public String getLoginRefresh(){
        return loginRefresh;
    }

    public void setLoginRefresh(String loginRefresh){
        this.loginRefresh = loginRefresh;
    }

    public void setSongCacheNumber(int songCacheNumber) {
        this.songCacheNumber = songCacheNumber;
    }

    public int getSongCacheNumber() {
        return songCacheNumber;
    }

    public void setWebDavPort( String webDavPort ){
        this.webDavPort = webDavPort;
    }

    public String getWebDavPort() {
        return webDavPort;
    }

    /**
     * Formats the current time in the default time zone and locale with the pattern shown. The
     * text is stored as is and parcelled, never parsed back into a date.
     */
    public void updateModifiedTime(){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        mDateModified = sdf.format(date);
    }

    public String getModifiedTime(){
        return mDateModified;
    }

    public void setIsConfigured(boolean isConfigured){
        this.isConfigured = isConfigured;
    }

    public boolean getIsConfigured(){
        return isConfigured;
    }

    public void setPreamble(String preamble){
        this.mPreamble = preamble;
    }

    public String getPreamble(){
        return mPreamble;
    }

    /**
     * Stores the given list by reference, so a later CleanConnectList also empties the caller's
     * list object.
     */
    public void SetConnectList(ArrayList<String> list){
        this.mConnectAddressList = list;
    }

    public ArrayList<String> GetConnectList(){
        return this.mConnectAddressList;
    }

    /**
     * Clears in place instead of replacing the list, so any instance sharing it through the copy
     * constructor is emptied as well.
     */
    public void CleanConnectList(){
        this.mConnectAddressList.clear();
    }

    public void SetAlreadyTryAddress(HashMap<String, String> list){
        this.mAlreadyTryAddressList = list;
    }

    /**
     * The address is both key and value, so adding it twice leaves one entry.
     */
    public void AddAlreadyTryAddress(String addr){
        this.mAlreadyTryAddressList.put(addr,addr);
    }

    /**
     * Clears in place; every holder of this map reference sees it empty.
     */
    public void CleanAlreadyConnectList(){
        this.mAlreadyTryAddressList.clear();
    }

    public HashMap<String, String> GetAlreadytryList(){
        return this.mAlreadyTryAddressList;
    }

    /**
     * Scans values one by one, with exact, case-sensitive matching. Because AddAlreadyTryAddress
     * and ConverStringToIPList store each address as both key and value, the result equals a key
     * lookup for maps built that way.
     */
    public boolean IsAlreadyTry(String addr){
        for (Map.Entry<String, String> entry : this.mAlreadyTryAddressList.entrySet()) {
            if(entry.getValue().equals(addr)){
                return true;
            }
        }
        return false;
    }

    /**
     * Appends each value followed by ";" in HashMap iteration order, which is not insertion order:
     * values "a" and "b" give "a;b;" or "b;a;". An empty map yields "", which the parsers turn
     * back into an empty collection.
     */
    public String ConverIPListToString(HashMap<String, String> list){

        String ConvertString = "";
        for (Map.Entry<String, String> entry : list.entrySet()) {
            ConvertString += entry.getValue();
            ConvertString += ";";
        }
        return ConvertString;
    }

    /**
     * Keeps list order and repeats: ["a","a","b"] becomes "a;a;b;".
     */
    public String ConverIPListToString(ArrayList<String> list){

        String ConvertString = "";
        for (String ips : list) {
            ConvertString += ips;
            ConvertString += ";";
        }
        return ConvertString;
    }

    /**
     * The string must be non-null, since isEmpty is called on it before anything else.
     */
    public HashMap<String, String> ConverStringToIPList(String ipString){


        HashMap<String, String> listNew = new HashMap<>();

        if(!ipString.isEmpty()) {

            // Accepts both "," and the ";" written by ConverIPListToString
            String[] iplist = ipString.split("[,;]");

            for (int i = 0; i < iplist.length; i++) {
                listNew.put(iplist[i], iplist[i]);
            }

            // Reached only when the input holds nothing but separators, such as ";;", where split
            // returns an empty array; the raw string is then stored as a single entry.
            if (listNew.size() == 0){
                listNew.put(ipString, ipString);
            }
            return listNew;

        }else {
            return listNew;
        }
    }

    /**
     * Parses the connect list, splitting only on ";" so a "," stays inside an entry, and keeping
     * order and repeats. Empty input gives an empty list, and null input throws.
     */
    public ArrayList<String> ConverStringToIPArrayList(String ipString){


        ArrayList<String> listNew = new ArrayList<>();

        if(!ipString.isEmpty()) {

            String[] iplist = ipString.split(";");

            for (int i = 0; i < iplist.length; i++) {
                listNew.add(iplist[i]);
            }

            // Same fallback as the map parser: ";;" becomes a one-element list holding ";;".
            if (listNew.size() == 0){
                listNew.add(ipString);
            }
            return listNew;

        }else {
            return listNew;
        }
    }

    public boolean isRememberLoginFirstPriority(){
        return mRememberLoginFirstPriority;
    }

    public void setRememberLoginFirstPriority(boolean remember){
        mRememberLoginFirstPriority = remember;
    }

    public int getLoginFirstPriority(){
        return mLoginFirstPriority;
    }

    public void setLoginFirstPriority(int method){
        mLoginFirstPriority = method;
    }

    /**
     * Checks, in order, whether host exactly equals any local address, then equals mycloudnas or
     * ddns ignoring case, then exactly equals external_ip; the first match returns true. An empty
     * host matches as soon as one of those string fields is still "".
     */
    public boolean hasDuplicateHostInfo() {
        for (Map.Entry<String, String> entry : this.getLocalIP().entrySet()) {
            if(entry.getValue().equals(this.host)){
                return true;
            }
        }

        if (host.compareToIgnoreCase(mycloudnas) == 0) {
            return true;
        } else if (host.compareToIgnoreCase(ddns) == 0) {
            return true;
        } else if (host.compareTo(external_ip) == 0) {
            return true;
        }
        return false;

    }

    /**
     * Runs the same checks in the same order as hasDuplicateHostInfo and returns a code for the
     * first match: 1 for a local address, 3 for mycloudnas, 7 for ddns, 2 for external_ip and 0
     * for none. For example, host "myhost" with no matching local address, mycloudnas "" and ddns
     * "MYHOST" gives 7. It returns 0 exactly when hasDuplicateHostInfo returns false.
     */
    public int getDuplicateHostInfoType() {
        for (Map.Entry<String, String> entry : this.getLocalIP().entrySet()) {
            if(entry.getValue().compareTo(this.host) == 0){
                return 1;
            }
        }

        if (host.compareToIgnoreCase(mycloudnas) == 0) {
            return 3;
        } else if (host.compareToIgnoreCase(ddns) == 0) {
            return 7;
        } else if (host.compareTo(external_ip) == 0) {
            return 2;
        }
        return 0;

    }

    public void setSettingID(int id){
        mSettingID = id;
    }

    public int getSettingID(){
        return mSettingID;
    }

    /**
     * Sets the eight basic fields, ID included, and leaves the address collections, numeric ports
     * and all other state as they were.
     */
    public void setServerInfo(String id, String name, String host, String username, String password, String useSSL, String port, String doRememberPassword)
    {
        this.ID = id;
        this.name = name;
        this.host = host;
        this.username = username;
        this.password = password;
        this.doRememberPassword = doRememberPassword;
        this.port = port;
        this.useSSL = useSSL;

    }

    public void setNasAuthSid(String id){
        this.nasAuthSid = id;
    }

    public String getNasAuthSid(){
        return nasAuthSid;
    }

    /**
     * Separate from port; only the preamble constructor sets both fields at once.
     */
    public void setPortKeyInByUser(String port){
        this.portKeyInByUser = port;
    }

    public String getPortKeyInByUser(){
        return portKeyInByUser;
    }

    public void setHappyGetList(String list){
        this.mHappyGetList = list;
    }

    public String getHappyGetList(){
        return mHappyGetList;
    }

    public void setDsAuthSid(String id){
        this.dsAuthSid = id;
    }

    public String getDsAuthSid(){
        return dsAuthSid;
    }

    public void setIsTrialVersion(boolean isTrialVersion) {
        this.isTrialVersion = isTrialVersion;
    }

    public boolean getIsTrialVersion(){
        return isTrialVersion;
    }

}
