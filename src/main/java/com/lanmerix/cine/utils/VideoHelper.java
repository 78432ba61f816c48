/*
 * Extracts an 11-character YouTube video id from a link, then builds an autoplay embed URL and a
 * thumbnail URL from it. validateUrl stores the id in a field that getUrlPlay and getPreviewImage
 * read. Before any success they use an empty id, and a failed call leaves the previous id in
 * place.
 */
package com.lanmerix.cine.utils;

public class VideoHelper {
    private String url = "";
    private String embed = "https://www.youtube.com/embed/";
    private String videoId = "";
    private String autoplay = "?autoplay=1";
    private String image = "https://img.youtube.com/vi/";
    private String jpg  = "/0.jpg";
    private String cutUrl  = "";

    private String[] linkList = new String[] {
            "youtube.com/v/",
            "youtube.com/vi/",
            "youtube.com/?v=",
            "youtube.com/?vi=",
            "youtube.com/watch?v=",
            "youtube.com/watch?vi=",
            "youtu.be/",
            "youtube.com/embed/",
            "youtube.com/watch?dev=inprogress&v="
    };

    String[] protocolList = new String[] {
            "https://",
            "http://",
            "www.",
            "m."
    };
    public VideoHelper() {

    }

    public String validateUrl(String viewUrl) {
        if (viewUrl == null || viewUrl.isEmpty()) {
            return null;
        }
        url = viewUrl;
        for (String protocol : protocolList) {
            if (this.url.contains(protocol)) {
                url = url.replace(protocol,"");
            }
        }
        for (String link : linkList) {
            if (this.url.contains(link)) {
                int linkLength = link.length();
                int urlLength = url.length();
                // Cuts at the pattern's length, treating the pattern as the start of the stripped
                // url. The rest must be exactly 11 characters, so any trailing parameter makes
                // that pattern fail and the loop moves on, possibly ending in null.
                cutUrl = url.substring(linkLength,urlLength);
                System.out.println("CUT -> "+ cutUrl);
                if (cutUrl.length() == 11){
                    videoId = cutUrl;
                    return videoId;
                }
            }
        }
        return null;
    }

    public String getUrlPlay() {
        return embed + videoId + autoplay;
    }

    public String getPreviewImage() {
        return image + videoId + jpg;
    }
}
