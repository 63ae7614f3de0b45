package com.elroto.valeracontemporanea.model;

import android.util.Log;

import com.elroto.valeracontemporanea.core.Strings;
import com.orm.SugarRecord;
import com.orm.dsl.Unique;

/**
 * Sugar ORM record for one piece of content. Contentorid is the content id and must be unique
 * across rows.
 */
public class Content extends SugarRecord {
    /** Content ID */
    @Unique
    private int  Contentorid;

    /** Title and text of the content */
    private String title,content;

    /** Read state and interstitial flag of the content */
    private boolean read, interstitial;

    private long created_at;

    /**
     * Sugar ORM needs a no-argument constructor to build records it reads from the database.
     */
    public Content(){}

    /**
     * Creates a instance of the model
     *
     * @param id Content ID
     * @param title title for the Content-content
     * @param content the Content for the content
     */
    public Content(int id, String title, String content, boolean isInterstitial, long created_at){
        Contentorid = id;
        this.title = title;
        this.content = content;
        this.interstitial = isInterstitial;
        // New content always starts unread, whatever was stored before.
        read = false;
        this.created_at = created_at;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public boolean isInterstitial() {
        return interstitial;
    }

    public void setInterstitial(boolean interstitial) {
        this.interstitial = interstitial;
    }

    public int getContentorId() {
        return Contentorid;
    }

    /**
     * Set Content ID
     * @param id
     */
    public void setContentorId(int id) {
        Contentorid = id;
    }


    /**
     * Get Content-content title
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set Content-content title
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get Content
     * @return content
     */
    public String getContent() {
        return content;
    }

    /**
     * Set Content
     * @param content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Get read state {Boolean}
     * @return read
     */
    public boolean isRead() {
        return read;
    }

    /**
     * Set read state
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    public String getSpacedContent(){
        String paragraphContent = getContent();
        StringBuilder builder = new StringBuilder();
        // Six leading spaces indent the first line, so "Hi" becomes "      Hi".
        builder.append("      ");
        builder.append(paragraphContent);
        return builder.toString();
    }

    /**
     * @return The MD5 hash of the salted content ID.
     */
    public String getApiHash(){

        int id = getContentorId();
        Log.d("getApiHash",String.valueOf(getContentorId()));
        // The salt wraps the decimal id, so id 42 hashes the string "hola42manolas".
        String hash  = Strings.md5("hola" + id + "manolas");

        return hash;
    }

}
