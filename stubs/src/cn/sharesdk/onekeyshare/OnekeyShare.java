// Stand-in for ShareSDK's OnekeyShare: show() hands title, text, link and image on to Android's share chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {
    private String title;
    private String text;
    private String url;
    private String imagePath;
    private String site;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        // Used only as the link, and only when no URL is set yet; ShareSDK keeps the title link
        // separate.
        if (url == null) {
            url = titleUrl;
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        // ShareSDK fetches this image to share it; here it only becomes the link when none is set.
        if (url == null) {
            url = imageUrl;
        }
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The comment is dropped, while ShareSDK passes it to platforms that take one.
     */
    public void setComment(String comment) {
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        setTitleUrl(siteUrl);
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        String body = text == null ? url : url == null ? text : text + "\n" + url;
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (body != null) {
            send.putExtra(Intent.EXTRA_TEXT, body);
        }
        if (imagePath != null) {
            send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        }
        try {
            start(context, send);
        } catch (RuntimeException e) {
            // a file:// image may not leave the app (FileUriExposedException): share the text alone
            send.removeExtra(Intent.EXTRA_STREAM);
            start(context, send.setType("text/plain"));
        }
    }

    private void start(Context context, Intent send) {
        Intent chooser = Intent.createChooser(send, title != null ? title : site);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
