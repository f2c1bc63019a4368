/*
 * Builds a teaser from a JSON response. The constructor reads the image, headline, paragraph and
 * button objects under the response's content object and keeps their strings in fields, which the
 * getters return unchanged. A missing object or key makes the constructor throw JSONException, so
 * no partly filled teaser is created.
 */
package de.galrira.mammutsafetyapp.teaser.types;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A teaser built from a JSON response.
 */
public class DynamicTeaser extends Teaser {
	private static final long serialVersionUID = -1817584184967462354L;

	/** Log tag for log outputs. */
	@SuppressWarnings("unused")
	private static final String TAG = "DynamicTeaser";
	
	/** Identifier for the dynamic teaser */
	public static final String TYPE = "teaser";
	
    /**
     * Set only in the constructor; nothing in this class changes them afterwards.
     */
    private String imageAltText;
    private String headlineText;
    private String paragraphText;
    private String buttonText;
    private String buttonUrl;
    private String imageUrl;

    /**
     * Creating a new dynamic teaser.
     * @param id Teaser identifier.
     * @param responseJson Response json containing the teaser information.
     * @throws JSONException 
     */
    public DynamicTeaser(String id, JSONObject responseJson) throws JSONException {
        super(id);

        JSONObject content = responseJson.getJSONObject("content");
        JSONObject image = content.getJSONObject("image");
        JSONObject headline = content.getJSONObject("headline");
        JSONObject paragraph = content.getJSONObject("paragraph");
        JSONObject button = content.getJSONObject("button");
        
        imageAltText = image.getString("alt-text");
        headlineText = headline.getString("text");
        paragraphText = paragraph.getString("text");
        // Turns each literal backslash-r-backslash-n sequence left in the text into one real
        // newline. For example, "a\r\nb" written with visible backslashes becomes two lines. Real
        // CR LF pairs are left as they are.
        paragraphText = paragraphText.replace("\\r\\n", "\n");
        buttonText = button.getString("text");
        buttonUrl = button.getString("url");
        imageUrl = image.getString("src");
        
    }

	public String getImageAltText() {
		return imageAltText;
	}
	
    public String getHeadline() {
        return headlineText;
    }
    
    public String getParagraph() {
        return paragraphText;
    }
    
    public String getButtonLabel() {
        return buttonText;
    }
    
    public String getButtonUrl() {
        return buttonUrl;
    }
    
    public String getImageUrl() {
        return imageUrl;
    }

	@Override
	public String toString() {
		return "DynamicTeaser [id=" + id + "]";
	}
}
