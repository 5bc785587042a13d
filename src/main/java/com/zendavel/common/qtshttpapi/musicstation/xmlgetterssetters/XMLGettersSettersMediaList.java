/*
 * Builds up media listing data as strings, keeping a list per field (file name, title, artist,
 * paging values and others) plus a separate integer counter. A caller appends through the setters
 * and later reads each field back through its getter. The getters return the stored lists
 * themselves, so the code that fills them and the code that reads them share the same objects.
 * Values for one item line up by index across lists only when every setter is called once per
 * item. If one field is skipped for an item, every later entry in that list shifts by one relative
 * to the others.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import java.util.ArrayList;

public class XMLGettersSettersMediaList {

    private ArrayList<String> status;
    private ArrayList<String> fileName;
    private ArrayList<String> fileType;
    private ArrayList<String> extension;
    private ArrayList<String> linkID;
    private ArrayList<String> songID;
    private ArrayList<String> imagePath;
    private ArrayList<String> audioPlayTime;
    private ArrayList<String> title;
    private ArrayList<String> artist;
    private ArrayList<String> album;
    private ArrayList<String> trackNumber;
    private ArrayList<String> genre;
    private ArrayList<String> year;
    private ArrayList<String> favorite;
    private ArrayList<String> path;
    private ArrayList<String> url;
    private ArrayList<String> publicValue;
    private ArrayList<String> albumArtist;
    /**
     * totalCounts, currentPage and pageSize are lists of strings just like the per-item fields. A
     * value set once is read back with get(0), and any numeric use requires parsing by the reader.
     */
    private ArrayList<String> totalCounts;
    private ArrayList<String> currentPage;
    private ArrayList<String> pageSize;
    private ArrayList<String> useCount;
    private ArrayList<String> filePath;
    private ArrayList<String> formatID;
    private ArrayList<String> mediaType;
    private ArrayList<String> iOrderNr;
    private ArrayList<String> did;
    private ArrayList<String> rating;

    /**
     * Counter kept apart from the lists and changed only by increaseDataCount and ResetDataCount.
     * Its value says nothing about list sizes unless callers increment it alongside their appends.
     */
    private int dataCount;

    /**
     * Initialises every list empty and the counter to zero. The counter assignment sits among the
     * list creations, but the order does not matter because no step depends on another.
     */
    public XMLGettersSettersMediaList(){
        status = new ArrayList<String>();
        fileName = new ArrayList<String>();
        fileType = new ArrayList<String>();
        extension = new ArrayList<String>();
        linkID = new ArrayList<String>();
        songID = new ArrayList<String>();
        imagePath = new ArrayList<String>();
        audioPlayTime = new ArrayList<String>();
        title = new ArrayList<String>();
        artist = new ArrayList<String>();
        album = new ArrayList<String>();
        trackNumber = new ArrayList<String>();
        genre = new ArrayList<String>();
        year = new ArrayList<String>();
        favorite = new ArrayList<String>();
        path = new ArrayList<String>();
        url = new ArrayList<String>();
        publicValue = new ArrayList<String>();
        albumArtist = new ArrayList<String>();
        totalCounts = new ArrayList<String>();
        currentPage = new ArrayList<String>();
        pageSize = new ArrayList<String>();
        dataCount = 0;

        useCount = new ArrayList<String>();
        filePath = new ArrayList<String>();
        formatID = new ArrayList<String>();
        mediaType = new ArrayList<String>();
        iOrderNr = new ArrayList<String>();
        did = new ArrayList<String>();
        rating = new ArrayList<String>();
    }

    /**
     * Returns the live list, not a copy, so getStatus().clear() empties the stored status values
     * for every later reader.
     */
    public ArrayList<String> getStatus() {
        return status;
    }

    /**
     * Appends: two setStatus calls leave two entries, with the earlier one at index 0.
     */
    public void setStatus(String Status) {
        this.status.add(Status);
    }

    public ArrayList<String> getFileName() {
        return fileName;
    }

    public void setFileName(String FileName) {
        this.fileName.add(FileName);
    }

    public ArrayList<String> getFileType() {
        return fileType;
    }

    public void setFileType(String FileType) {
        this.fileType.add(FileType);
    }

    public ArrayList<String> getYear() {
        return year;
    }

    public void setYear(String Year) {
        this.year.add(Year);
    }

    public ArrayList<String> getTitle() {
        return title;
    }

    public void setTitle(String Title) {
        this.title.add(Title);
    }

    public ArrayList<String> getArtist() {
        return artist;
    }

    public void setArtist(String Artist) {
        this.artist.add(Artist);
    }

    public ArrayList<String> getExtension() {
        return extension;
    }

    public void setExtension(String Extension) {
        this.extension.add(Extension);
    }

    public ArrayList<String> getLinkID() {
        return linkID;
    }

    public void setLinkID(String LinkID) {
        this.linkID.add(LinkID);
    }

    public ArrayList<String> getSongID() {
        return songID;
    }

    public void setSongID(String SongID) {
        this.songID.add(SongID);
    }

    public ArrayList<String> getImagePath() {
        return imagePath;
    }

    public void setImagePath(String ImagePath) {
        this.imagePath.add(ImagePath);
    }

    public ArrayList<String> getAudioPlayTime() {
        return audioPlayTime;
    }

    public void setAudioPlayTime(String AudioPlayTime) {
        this.audioPlayTime.add(AudioPlayTime);
    }

    public ArrayList<String> getAlbum() {
        return album;
    }

    public void setAlbum(String Album) {
        this.album.add(Album);
    }

    public ArrayList<String> getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(String TrackNumber) {
        this.trackNumber.add(TrackNumber);
    }

    public ArrayList<String> getGenre() {
        return genre;
    }

    public void setGenre(String Genre) {
        this.genre.add(Genre);
    }

    public ArrayList<String> getFavorite() {
        return favorite;
    }

    public void setFavorite(String Favorite) {
        this.favorite.add(Favorite);
    }

    public ArrayList<String> getPath() {
        return path;
    }

    public void setPath(String Path) {
        this.path.add(Path);
    }

    public ArrayList<String> getURL() {
        return url;
    }

    public void setURL(String URL) {
        this.url.add(URL);
    }

    public ArrayList<String> getPublicValue() {
        return publicValue;
    }

    public void setPublicValue(String PublicValue) {
        this.publicValue.add(PublicValue);
    }

    public ArrayList<String> getAlbumArtist() {
        return albumArtist;
    }

    public void setAlbumArtist(String AlbumArtist) {
        this.albumArtist.add(AlbumArtist);
    }

    public ArrayList<String> getTotalCounts() {
        return totalCounts;
    }

    public void setTotalCounts(String TotalCounts) {
        this.totalCounts.add(TotalCounts);
    }

    public ArrayList<String> getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String CurrentPage) {
        this.currentPage.add(CurrentPage);
    }

    public ArrayList<String> getPageSize() {
        return pageSize;
    }

    public void setPageSize(String PageSize) {
        this.pageSize.add(PageSize);
    }

    /**
     * Reads only the counter. For example, after two increaseDataCount calls and one
     * ResetDataCount it is 0, and after one more increase it is 1.
     */
    public int getDataCount(){
        return dataCount;
    }

    /**
     * Plain int increment, so the count wraps to a negative value past Integer.MAX_VALUE.
     */
    public void increaseDataCount(){
        dataCount += 1;
    }

    /**
     * Resets the counter only; title, artist and every other list keep their entries. An instance
     * reused for a new listing therefore keeps the old values unless the caller clears them
     * through the getters.
     */
    public void ResetDataCount(){
        dataCount = 0;
    }

    /**
     * Despite the method name, this getter and setUserCount both read and write the useCount list.
     */
    public ArrayList<String> getUserCount() {
        return useCount;
    }

    public void setUserCount(String UserCount) {
        this.useCount.add(UserCount);
    }

    public ArrayList<String> getFilePath() {
        return filePath;
    }

    public void setFilePath(String FilePath) {
        this.filePath.add(FilePath);
    }

    /**
     * The getter is spelled getFormatId while the setter is setFormatID; both use the same
     * formatID list.
     */
    public ArrayList<String> getFormatId() {
        return formatID;
    }

    public void setFormatID(String FormatID) {
        this.formatID.add(FormatID);
    }

    public ArrayList<String> getMediaType() {
        return mediaType;
    }

    public void setMediaType(String MediaType) {
        this.mediaType.add(MediaType);
    }

    public ArrayList<String> getIOrderNr() {
        return iOrderNr;
    }

    public void setIOrderNr(String IOrderNr) {
        this.iOrderNr.add(IOrderNr);
    }

    public ArrayList<String> getDid() {
        return did;
    }

    public void setDid(String Did) {
        this.did.add(Did);
    }

    public ArrayList<String> getRating() {
        return rating;
    }

    /**
     * Rating values accumulate in call order, like every other field in this class.
     */
    public void setRating(String Rating) {
        this.rating.add(Rating);
    }
}
