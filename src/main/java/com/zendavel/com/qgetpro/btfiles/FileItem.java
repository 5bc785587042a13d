/*
 * Holds the descriptive data for one file or transfer entry, such as names, paths, media tags,
 * video details, a thumbnail and a transfer status, and carries it between Android components as a
 * Parcelable. The constructors each fill a different subset of fields. Those that take a path also
 * derive webDavPath from it. The copy constructor makes an independent entry. Writing to a Parcel
 * and the Parcel constructor must agree on field order, and the videoSupportInfo map travels as
 * one flattened string built by ConverHashMapToString and read back by ConverStringToHashMap.
 * Everything else is plain get/set state with no locking, so sharing one instance across threads
 * is up to the caller.
 */
package com.zendavel.com.qgetpro.btfiles;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileItem implements Parcelable {
    /**
     * Transfer status codes stored in mTransferStatus. The values run from 0 to 11, but they are
     * declared out of numeric order (WAITING is 0 and sits after STOPPED), so a new status needs a
     * number that is not already in this block.
     */
    public static final int UPLOADING = 1;
    public static final int DONE_SUCCESS = 2;
    public static final int DONE_FAILED = 3;
    public static final int DOWNLOADING = 4;
    public static final int STOPPED = 5;
    public static final int WAITING =    0;
    public static final int SKIPPED  =    6;
    public static final int DONE_FAILED_WIFI_ONLY =    7;
    public static final int DONE_FAILED_PERMISSION_DENIED =    8;
    public static final int DONE_FAILED_AUTHENTICATION_FAILURE =    9;
    public static final int DONE_FAILED_SSLCERTIFICATE_FAILURE =    10;
    public static final int DONE_FAILED_TWOSTEP_VERIFY_FAILURE =    11;

    /**
     * Row kinds stored in listType. A new entry starts as LIST_TYPE_TASK, a Parcel round trip
     * keeps the current value, and the copy constructor always resets it to LIST_TYPE_TASK.
     */
    public static final int LIST_TYPE_TASK = 0;
    public static final int LIST_TYPE_INCOMPLETE_HEADER = 1;
    public static final int LIST_TYPE_COMPLETED_HEADER = 2;

    private String name = null;
    /**
     * Spelled as it stands. When built by valueOf, it holds the text after the last dot of the
     * file name.
     */
    private String extention = null;
    private String image = null;
    private String path = null;
    /**
     * Each constructor that takes a path fills this from converFileManagerPathToWebDavPath. After
     * that, only setWebDavPath, the copy constructor or the Parcel constructor change it.
     */
    private String webDavPath = null;
    private String httpPath = null;
    private String time = null;
    private String insertTime = null;
    private String completeTime = null;
    private boolean hasSubFolder = false;
    private String type = null;
    private String searchPath = null;
    private String destName = null;
    private String album = null;
    private String artist = null;
    private String title = null;
    private String trackNumber = null;
    private String did = null;
    private String audioPlaytime = null;
    private String size = null;
    private String convertStatus = null;
    private boolean convertFileExist = false;
    private boolean videoSupport = false;
    private String length = null;
    private boolean isAlbumReady = false;
    private boolean isReady = false;
    private boolean isLocalFile = false;
    private int height = 0;
    private int width = 0;
    private String description = null;
    private String originalPath = null;
    private String mTargetPath = null;
    /**
     * Public and unguarded. It holds one of the status constants above. Because it is an int
     * field, a new entry starts at 0, which is WAITING.
     */
    public int mTransferStatus;
    /**
     * Starts as "" rather than null. The null-initialised fields above come back null after a
     * Parcel round trip unless they were set.
     */
    private String mDownloadDestPath = "";
    /**
     * Stays null until given through a constructor or setVideoSupportInfo. After a Parcel round
     * trip a null map comes back as an empty HashMap, while the copy constructor keeps it null.
     */
    private HashMap<String,String> videoSupportInfo = null;
    private int listType = LIST_TYPE_TASK;
    private String airplayPath = null;
    /**
     * These media and ID fields start as "" so that readers get an empty string, not null, when no
     * value was set.
     */
    private String duration = "";
    private String bitrate = "";
    private String videoCodec = "";
    private String audioCodec = "";
    private String rotate = "";
    private String folderPath="";
    private String playlistID="";
    private String multizoomuuid="";
    private String upnpID="";
    private String orderNum="";
    /**
     * A live Bitmap, not a path. It is written to the Parcel with writeParcelable, but the copy
     * constructor does not copy it, so copies start with a null thumbnail.
     */
    private Bitmap thumbnail = null;
    private boolean downloadThumbFail = false;
    /**
     * Grows only through addThumbRetryCount. Nothing in this class lowers or resets it, though the
     * copy constructor and a Parcel round trip carry its value over.
     */
    private int thumbRetryCount = 0;
    private String iconType = "";
    private boolean isThumbnail = false;
    private String modifiedTime = null;
    private String realPath = "";


    /**
     * Leaves every field at its declared default: null strings, "" for the initialised strings,
     * false flags, zero sizes and status WAITING.
     */
    public FileItem()
    {

    }

    /**
     * Fills the device id, audio tags and paths. extention, type and image stay null, and
     * isLocalFile stays false.
     */
    public FileItem(String did, String name, String path, String originalPath, String time, String audioPlaytime, String album, String artist, String title, String trackNumber) {
        setDid(did);
        this.name = name;
        this.path = path;
        this.time = time;
        setAudioPlaytime(audioPlaytime);
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.trackNumber = trackNumber;
        this.originalPath = originalPath;
        // Derived only after path is assigned, so the conversion sees the argument that was passed
        // in.
        webDavPath = converFileManagerPathToWebDavPath(path);
    }

    /**
     * The only constructor that marks the entry as a local file. valueOf uses it to wrap an
     * existing java.io.File.
     */
    public FileItem(String name, String extention, String type, String path, String originalPath) {
        this.name = name;
        this.extention = extention;
        this.type = type;
        this.path = path;
        this.originalPath = originalPath;
        isLocalFile = true;
        webDavPath = converFileManagerPathToWebDavPath(path);
    }

    public FileItem(String name, String extention, String image, String path, String originalPath, String time, boolean hasSubFolder, String type, String album, String artist, String title, String trackNumber) {
        this.name = name;
        this.extention = extention;
        this.image = image;
        this.path = path;
        this.time = time;
        this.hasSubFolder = hasSubFolder;
        this.type = type;
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.trackNumber = trackNumber;
        this.originalPath = originalPath;
        webDavPath = converFileManagerPathToWebDavPath(path);
    }

    /**
     * The info map is stored by reference, not copied, so later changes the caller makes to that
     * map show up in this entry.
     */
    public FileItem(String name, String extention, String image, String path, String originalPath, String time, boolean hasSubFolder, String type, String album, String artist, String title, String trackNumber, String size, HashMap<String,String> info) {
        this.name = name;
        this.extention = extention;
        this.image = image;
        this.path = path;
        this.time = time;
        this.hasSubFolder = hasSubFolder;
        this.type = type;
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.trackNumber = trackNumber;
        this.originalPath = originalPath;
        this.size = size;
        webDavPath = converFileManagerPathToWebDavPath(path);
        videoSupportInfo = info;
    }

    /**
     * Told apart from the twelve-argument constructor only by its leading searchPath argument.
     * Both start with String, so the argument count picks the overload.
     */
    public FileItem(String searchPath, String name, String extention, String image, String path, String originalPath, String time, boolean hasSubFolder, String type, String album, String artist, String title, String trackNumber) {
        this.name = name;
        this.extention = extention;
        this.image = image;
        this.path = path;
        this.time = time;
        this.hasSubFolder = hasSubFolder;
        this.type = type;
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.trackNumber = trackNumber;
        this.originalPath = originalPath;
        this.searchPath = searchPath;
        webDavPath = converFileManagerPathToWebDavPath(path);
    }

    public FileItem(String searchPath, String name, String extention, String image, String path, String originalPath, String time, boolean hasSubFolder, String type, String album, String artist, String title, String trackNumber,String size) {
        this.name = name;
        this.extention = extention;
        this.image = image;
        this.path = path;
        this.time = time;
        this.hasSubFolder = hasSubFolder;
        this.type = type;
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.trackNumber = trackNumber;
        this.originalPath = originalPath;
        this.size = size;
        this.searchPath = searchPath;
        webDavPath = converFileManagerPathToWebDavPath(path);
    }

    /**
     * Takes no originalPath or media tags, so those stay null.
     */
    public FileItem(String name, String extention, String image, String path, String time, boolean hasSubFolder, String type) {
        this.name = name;
        this.extention = extention;
        this.image = image;
        this.path = path;
        this.time = time;
        this.hasSubFolder = hasSubFolder;
        this.type = type;
        webDavPath = converFileManagerPathToWebDavPath(path);
    }

    /**
     * Copies every field from the source except two. thumbnail is left null and listType is reset.
     * Strings are shared, which is harmless because they are immutable.
     */
    public FileItem(FileItem fileItem) {
        name = fileItem.name;
        extention = fileItem.extention;
        image = fileItem.image;
        path = fileItem.path;
        webDavPath = fileItem.webDavPath;
        httpPath = fileItem.httpPath;
        time = fileItem.time;
        insertTime = fileItem.insertTime;
        completeTime = fileItem.completeTime;
        hasSubFolder = fileItem.hasSubFolder;
        type = fileItem.type;
        searchPath = fileItem.searchPath;
        destName = fileItem.destName;
        album = fileItem.album;
        artist = fileItem.artist;
        title = fileItem.title;
        trackNumber = fileItem.trackNumber;
        did = fileItem.did;
        audioPlaytime = fileItem.audioPlaytime;
        size = fileItem.size;
        convertStatus = fileItem.convertStatus;
        convertFileExist = fileItem.convertFileExist;
        videoSupport = fileItem.videoSupport;
        length = fileItem.length;
        isAlbumReady = fileItem.isAlbumReady;
        isReady = fileItem.isReady;
        isLocalFile = fileItem.isLocalFile;
        height = fileItem.height;
        width = fileItem.width;
        description = fileItem.description;
        originalPath = fileItem.originalPath;
        mTargetPath = fileItem.mTargetPath;
        mTransferStatus = fileItem.mTransferStatus;
        mDownloadDestPath = fileItem.mDownloadDestPath;
        // The map is copied into a new HashMap, so putting keys into the copy's map does not
        // change the source. A null map stays null here.
        if(fileItem.videoSupportInfo != null) {
            videoSupportInfo = new HashMap<String,String>();
            videoSupportInfo.putAll(fileItem.videoSupportInfo);
        }
        // Deliberately not copied from the source, so a copy always starts as an ordinary task row
        // even if the source was a header row.
        listType = LIST_TYPE_TASK;
        airplayPath = fileItem.airplayPath;
        duration = fileItem.duration;
        bitrate = fileItem.bitrate;
        videoCodec = fileItem.videoCodec;
        audioCodec = fileItem.audioCodec;
        rotate = fileItem.rotate;
        folderPath = fileItem.folderPath;
        downloadThumbFail = fileItem.downloadThumbFail;
        thumbRetryCount = fileItem.thumbRetryCount;
        playlistID =fileItem.playlistID;
        multizoomuuid=fileItem.multizoomuuid;
        upnpID=fileItem.upnpID;
        orderNum=fileItem.orderNum;
        iconType = fileItem.iconType;
        isThumbnail = fileItem.isThumbnail;
        modifiedTime = fileItem.modifiedTime;
        realPath = fileItem.realPath;
    }



    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
     * method without the other shifts every later value into the wrong field, or makes a read type
     * mismatch.
     */
    public FileItem(Parcel parcel) {
        name = parcel.readString();
        extention = parcel.readString();
        image = parcel.readString();
        path = parcel.readString();
        webDavPath = parcel.readString();
        httpPath = parcel.readString();
        time = parcel.readString();
        insertTime = parcel.readString();
        completeTime = parcel.readString();
        // Booleans travel as ints written as 1 or 0. On reading, any value other than 1 becomes
        // false.
        hasSubFolder = parcel.readInt()==1?true:false;
        type = parcel.readString();
        searchPath = parcel.readString();
        destName = parcel.readString();
        album = parcel.readString();
        artist = parcel.readString();
        title = parcel.readString();
        trackNumber = parcel.readString();
        did = parcel.readString();
        audioPlaytime = parcel.readString();
        size = parcel.readString();
        convertStatus = parcel.readString();
        convertFileExist = parcel.readInt()==1?true:false;
        videoSupport = parcel.readInt()==1?true:false;
        length = parcel.readString();
        isAlbumReady = parcel.readInt()==1?true:false;
        isReady = parcel.readInt()==1?true:false;
        isLocalFile = parcel.readInt()==1?true:false;
        height = parcel.readInt();
        width = parcel.readInt();
        description = parcel.readString();
        originalPath = parcel.readString();
        mTargetPath = parcel.readString();
        mTransferStatus = parcel.readInt();
        mDownloadDestPath = parcel.readString();
        // Turns the flattened string back into a map. The string is never null on this path
        // because ConverHashMapToString writes "" for a null map, so ConverStringToHashMap returns
        // an empty map here.
        videoSupportInfo = ConverStringToHashMap(parcel.readString());
        listType = parcel.readInt();
        airplayPath = parcel.readString();
        duration = parcel.readString();
        bitrate = parcel.readString();
        videoCodec = parcel.readString();
        audioCodec = parcel.readString();
        rotate = parcel.readString();
        folderPath = parcel.readString();
        // Bitmap's class loader is passed so the Parcel can rebuild the Bitmap object. A null
        // written by writeParcelable reads back as null.
        thumbnail = (Bitmap)parcel.readParcelable(Bitmap.class.getClassLoader());
        downloadThumbFail = parcel.readInt()==1?true:false;
        thumbRetryCount = parcel.readInt();
        playlistID =parcel.readString();
        multizoomuuid=parcel.readString();
        upnpID=parcel.readString();
        orderNum=parcel.readString();
        iconType = parcel.readString();
        isThumbnail = parcel.readInt()==1?true:false;
        modifiedTime = parcel.readString();
        realPath = parcel.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 to report no special contents, such as file descriptors, in the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in FileItem(Parcel). For example, name is first
        // and realPath is last in both methods.
        dest.writeString(name);
        dest.writeString(extention);
        dest.writeString(image);
        dest.writeString(path);
        dest.writeString(webDavPath);
        dest.writeString(httpPath);
        dest.writeString(time);
        dest.writeString(insertTime);
        dest.writeString(completeTime);
        dest.writeInt(hasSubFolder?1:0);
        dest.writeString(type);
        dest.writeString(searchPath);
        dest.writeString(destName);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(title);
        dest.writeString(trackNumber);
        dest.writeString(did);
        dest.writeString(audioPlaytime);
        dest.writeString(size);
        dest.writeString(convertStatus);
        dest.writeInt(convertFileExist?1:0);
        dest.writeInt(videoSupport?1:0);
        dest.writeString(length);
        dest.writeInt(isAlbumReady?1:0);
        dest.writeInt(isReady?1:0);
        dest.writeInt(isLocalFile?1:0);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeString(description);
        dest.writeString(originalPath);
        dest.writeString(mTargetPath);
        dest.writeInt(mTransferStatus);
        dest.writeString(mDownloadDestPath);
        // Flattens the map to "key,value;" segments because the Parcel format used here has no map
        // slot. For example, {res=1080p} is written as "res,1080p;".
        dest.writeString(ConverHashMapToString(videoSupportInfo));
        dest.writeInt(listType);
        dest.writeString(airplayPath);
        dest.writeString(duration);
        dest.writeString(bitrate);
        dest.writeString(videoCodec);
        dest.writeString(audioCodec);
        dest.writeString(rotate);
        dest.writeString(folderPath);
        // A null thumbnail is written as a null marker and read back as null.
        dest.writeParcelable(thumbnail, flags);
        dest.writeInt(downloadThumbFail?1:0);
        dest.writeInt(thumbRetryCount);
        dest.writeString(playlistID);
        dest.writeString(multizoomuuid);
        dest.writeString(upnpID);
        dest.writeString(orderNum);
        dest.writeString(iconType);
        dest.writeInt(isThumbnail?1:0);
        dest.writeString(modifiedTime);
        dest.writeString(realPath);
    }

    /**
     * Lets Android rebuild entries from a Parcel. createFromParcel delegates to the Parcel
     * constructor, and newArray gives an array of null slots of the requested size.
     */
    public static final Parcelable.Creator<FileItem> CREATOR = new Parcelable.Creator<FileItem>() {
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtention() {
        return extention;
    }

    public void setExtention(String extention) {
        this.extention = extention;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHttpPath() {
        return httpPath;
    }

    public void setHttpPath(String httpPath) {
        this.httpPath = httpPath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getInsertTime()
    {
        return insertTime;
    }

    public void setInsertTime(String time)
    {
        this.insertTime = time;
    }

    public String getCompleteTime()
    {
        return completeTime;
    }

    public void setCompleteTime(String time)
    {
        this.completeTime = time;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSearchPath() {
        return searchPath;
    }

    public void setSearchPath(String searchPath) {
        this.searchPath = searchPath;
    }

    public void setHasSubFolder(boolean hasSubFolder) {
        this.hasSubFolder = hasSubFolder;
    }

    public boolean hasSubFolder() {
        return hasSubFolder;
    }

    public void setReady(boolean ready) {
        this.isReady = ready;
    }

    public boolean isReady() {
        return isReady;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(String trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDid() {
        return did;
    }

    public void setAudioPlaytime(String time) {
        audioPlaytime = time;
    }

    public String getAudioPlaytime() {
        return audioPlaytime;
    }

    public void setLocalFile(boolean flag) {
        isLocalFile = flag;
    }

    public boolean isLocalFile() {
        return isLocalFile;
    }

    public void setSize(String size)
    {
        this.size = size;
    }

    public String getSize()
    {
        return size;
    }

    public void setConvertStatus(String convertStatus)
    {
        this.convertStatus = convertStatus;
    }

    public String getConvertStatus()
    {
        return convertStatus;
    }

    public void setLength(String length)
    {
        this.length = length;
    }

    public String getLength()
    {
        return length;
    }

    public void setConvertFileExist(boolean isConvertFileExist)
    {
        convertFileExist = isConvertFileExist;
    }

    public boolean isConvertFileExist()
    {
        return convertFileExist;
    }

    public void setVideoSupport(boolean isVideoSupport)
    {
        videoSupport = isVideoSupport;
    }

    public boolean isVideoSupport()
    {
        return videoSupport;
    }

    public void setHeight(int newHeight)
    {
        height =  newHeight;
    }

    public int getHeight()
    {
        return height;
    }

    public void setWidth(int newWidth)
    {
        width= newWidth;
    }

    public int getWidth()
    {
        return width;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public void setAlbumReady(boolean isReady) {
        isAlbumReady = isReady;
    }

    public boolean isAlbumReady() {
        return isAlbumReady;
    }

    public void setOriginalPath(String path) {
        originalPath = path;
    }

    public String getOriginalPath() {
        return originalPath;
    }


    public void setWebDavPath(String path) {
        webDavPath = path;
    }

    public String getWebDavPath() {
        return webDavPath;
    }

    public void setDownloadDestPath(String path) {
        mDownloadDestPath = path;
    }

    public String getDownloadDestPath() {
        return mDownloadDestPath;
    }

    public void setTargetPath(String path)
    {
        mTargetPath = path;
    }

    public String getTargetPath()
    {
        return mTargetPath;
    }

    public String getDisplayTargetPath()
    {
        // Replaces every occurrence, not only a leading one. For example,
        // "/home/.Qsync/docs/a.txt" becomes "/Qsync/docs/a.txt". mTargetPath must have been set
        // first, or String.replace is called on null and throws NullPointerException.
        return mTargetPath.replace("/home/.Qsync", "/Qsync");
    }

    public void setVideoSupportInfo(HashMap<String,String> info)
    {
        videoSupportInfo = info;
    }

    public void setDestFileName(String name)
    {
        destName = name;
    }

    public String getDestFileName()
    {
        return destName;
    }

    public void setListType(int type) {
        listType = type;
    }

    public int getListType() {
        return listType;
    }

    public String getAirplayPath() {
        return airplayPath;
    }

    public void setAirplayPath(String path) {
        airplayPath = path;
    }

    /**
     * Returns null when the file does not exist, so callers must check. The extension is the text
     * after the last dot: "song.mp3" gives "mp3". A name with no dot gives lastIndexOf -1, so the
     * substring starts at 0 and "README" gives "README".
     */
    public static FileItem valueOf(File file) {
        if(file.exists()) {
            String type = filterType(file.getName().substring(file.getName().lastIndexOf(".")+1));
            // originalPath gets the parent directory path from File.getParent(). That is null for
            // a bare name with no directory part, such as new File("a.txt").
            return new FileItem(file.getName(), file.getName().substring(file.getName().lastIndexOf(".")+1), type, file.getAbsolutePath(),file.getParent());
        } else {
            return null;
        }
    }

    private static String filterType(String string) {
        return "";
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public String getRotate() {
        return rotate;
    }

    public void setRotate(String rotate) {
        this.rotate = rotate;
    }

    public String getFolderPath()
    {
        return folderPath;
    }

    public void setFolderPath(String path)
    {
        folderPath = path;
    }


    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap bitmap) {
        thumbnail = bitmap;
    }

    public boolean getDownloadThumbnailFail() {
        return downloadThumbFail;
    }

    /**
     * Takes a boxed Boolean that is unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public void setDownloadThumbnailFail(Boolean flag) {
        downloadThumbFail = flag;
    }

    public int getThumbRetryCount() {
        return thumbRetryCount;
    }

    /**
     * Adds one per call with no upper bound here. Any retry limit is applied by callers that read
     * getThumbRetryCount.
     */
    public void addThumbRetryCount() {
        thumbRetryCount++;
    }

    // The parsed path parts are not used; the resulting WebDav path is always empty.
    private String converFileManagerPathToWebDavPath(String path) {
        String result = "";
        if(path == null || path.equals(""))
            return result;
        String[] temp = path.split(":");
        String middleString = "";
        String[] keyValuePairs = path.split("&");
        for(int i = 0;i<keyValuePairs.length;i++){
            if(keyValuePairs[i].contains("source_path"))
                middleString = keyValuePairs[i].substring(12).replace("%2F","/");
            if(keyValuePairs[i].contains("source_file"))
                middleString += keyValuePairs[i].substring(12);
        }
        return result;
    }


    /**
     * Builds "key,value;" for each entry, in HashMap iteration order, which is not fixed. A null
     * or empty map gives "". For the text to read back as the same map, keys and values must
     * contain no ',' or ';'.
     */
    private String ConverHashMapToString(HashMap<String,String> map)
    {
        String result = "";
        if (map == null) {
            return result;
        }
        for(Map.Entry<String,String> m:map.entrySet()){
            // Builds the string by repeated concatenation. For {a=1, b=2} the result is "a,1;b,2;"
            // or "b,2;a,1;".
            result += m.getKey()+","+m.getValue()+";";
        }
        return result;
    }

    /**
     * The reverse of ConverHashMapToString. s must not be null, because isEmpty is called on it
     * directly. "" gives an empty map.
     */
    private HashMap<String,String> ConverStringToHashMap(String s)
    {
        HashMap<String,String> result = new HashMap<String,String>();
        if(!s.isEmpty()) {
            // String.split drops trailing empty strings, so the final ';' written by
            // ConverHashMapToString adds no empty segment. For example, "a,1;b,2;" splits into
            // ["a,1", "b,2"].
            String[] keyValuePairs = s.split(";");
            for (int i = 0; i < keyValuePairs.length; i++) {
                // The limit of -1 keeps an empty value, so "k," becomes ["k", ""] and puts k→"".
                // Each segment must contain a comma, or temp[1] throws
                // ArrayIndexOutOfBoundsException.
                String[] temp = keyValuePairs[i].split(",", -1);
                // Only the first two comma-separated parts are stored. A later duplicate key
                // overwrites the earlier value.
                result.put(temp[0], temp[1]);
            }
            // This happens only when s is made of separators alone. For example, ";" splits into
            // an empty array, so the map gets the single entry ";"→";".
            if (result.size() == 0) {
                result.put(s, s);
            }
        }
        return result;
    }

    public String getPlaylistID() {
        return playlistID;
    }

    public void setPlaylistID(String playlistID) {
        this.playlistID = playlistID;
    }

    public String getMultizoomuuid() {
        return multizoomuuid;
    }

    public void setMultizoomuuid(String multizoomuuid) {
        this.multizoomuuid = multizoomuuid;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getUpnpID() {
        return upnpID;
    }

    public void setUpnpID(String upnpID) {
        this.upnpID = upnpID;
    }

    public String getIconType() {
        return iconType;
    }

    public void setIconType(String iconType)
    {
        this.iconType=iconType;
    }

    public boolean isThumbnailImage() {
        return isThumbnail;
    }

    public void setIsThumbnail(boolean isThumbnail) {
        this.isThumbnail=isThumbnail;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }



    /**
     * Equality is identity only. Two entries with identical fields, such as a source and its copy
     * from the copy constructor, compare unequal, so list lookups and removals must use the same
     * instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        return false;
    }

}
