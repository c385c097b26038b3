/*
 * Builds a hotspot record either from a Bundle, through the inherited loadFromBundle plus a
 * picture list, or from a server JSON object. Both paths fill fields inherited from Hotspot2 and a
 * few of its own. The JSON constructor reads each key in its own try block, so a missing or
 * mistyped key is logged and leaves that field at its default while the rest still load. Picture
 * URLs are rewritten by normalizePictureUrl to a fixed size segment, and putExtras writes the list
 * under the same pics key that the Bundle constructor reads.
 */
package com.raltatia.wifi.data;

import android.content.Intent;
import android.os.Bundle;

import com.raltatia.wifi.models.Suggestion;
import com.raltatia.wifi.utils.MessageUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hotspot extends Hotspot2 {

    private final static String TAG = Hotspot.class.getSimpleName();

    private String venueName;
    private String firstSeen2;
    private String lastSeen2;
    private float qualityScore;
    /**
     * Replaced by the Bundle constructor; the JSON constructor clears and refills it from
     * foursquare_data.pictures.
     */
    private ArrayList<String> pictures = new ArrayList<String>();

    public Hotspot(Bundle extras) {
        super.loadFromBundle(extras);
        // getStringArrayList returns null when pics is absent, which replaces the empty list with
        // null.
        pictures = extras.getStringArrayList("pics");
    }

    public Hotspot(JSONObject jsonObject) {
        notConnected = false;
        if (jsonObject.has("is_favourite")) {
            try {
                this.favourite = jsonObject.optBoolean("is_favourite");
            } catch (Exception e) {
				MessageUtils.logError(TAG, e);
            }
        }
        if (jsonObject.has("favourited")) {
            try {
                this.favouritedDate = jsonObject.getString("favourited");
            } catch (JSONException e) {
				MessageUtils.logError(TAG, e);
            }
        }
        try {
            this.hotspotUrl = jsonObject.getString("url");
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }
        try {
            this.hotspotId = jsonObject.getString("id");
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }
        try {
            if (jsonObject.has("suggestions_agreed")) {
                if (!jsonObject.isNull("suggestions_agreed")) {
                    this.suggestionsAgreed = jsonObject.getInt("suggestions_agreed");
                } else {
                    MessageUtils.logTagged(TAG, "[!] tag 'suggestions_agreed' null.");
                }
            } else {
                MessageUtils.logTagged(TAG, "[!] tag 'suggestions_agreed' not present.");
            }
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }

        try {
            if (jsonObject.has("suggestions_total")) {
                if (!jsonObject.isNull("suggestions_total")) {
                    this.suggestionsTotal = jsonObject.getInt("suggestions_total");
                } else {
                    MessageUtils.logTagged(TAG, "[!] tag 'suggestions_total' null.");
                }
            } else {
                MessageUtils.logTagged(TAG, "[!] tag 'suggestions_total' not present.");
            }
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }


        try {
            JSONArray bssidObj = jsonObject.getJSONArray("bssid");
            // Each element overwrites the last, so only the final entry is kept: ["a","b"] leaves
            // bssid as b, and an empty array leaves it unset.
            for (int i = 0; i < bssidObj.length(); i++) {
                this.bssid = bssidObj.getString(i);
            }
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }
        try {
            JSONArray ssidObject = jsonObject.getJSONArray("ssid");
            // As with bssid, only the last SSID in the array survives.
            for (int i = 0; i < ssidObject.length(); i++) {
                this.ssid = ssidObject.getString(i);
            }
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }
        try {
            this.latitude = jsonObject.getDouble("latitude");
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }

        try {
            this.longitude = jsonObject.getDouble("longitude");
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }

        try {
            this.firstSeen2 = jsonObject.getString("first_seen");
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }

        try {
            this.lastSeen2 = jsonObject.getString("last_seen");
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }
        try {
            // Each password object becomes a Suggestion appended to the inherited reviews list,
            // which getSuggestions returns; the raw array is kept as well.
            this.passwords = jsonObject.getJSONArray("passwords");
            if (this.passwords != null) {
                for (int passwordIterator = 0; passwordIterator < this.passwords.length(); passwordIterator++) {
                    JSONObject tmp = this.passwords.getJSONObject(passwordIterator);
                    this.reviews.add(new Suggestion(tmp));
                }
            }
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }

        try {
            setType(jsonObject.getString("type"));
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }

        try {
            if (jsonObject.has("category_id")) {
            	// placeType can be written up to three times: category_id here, then
            	// networks[0].category_id, then the foursquare_data category. The last one present
            	// wins.
            	this.placeType = jsonObject.getString("category_id");
            } else {
                MessageUtils.logTagged(TAG, "[!] tag 'category_id' not present.");
            }
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }
        if (jsonObject.has("networks")) {
            try {
                JSONArray diffIdObjects = jsonObject.getJSONArray("networks");
                // Only the first network is consulted; an empty array leaves placeType as set
                // above.
                if (diffIdObjects.length() > 0) {
                    JSONObject diffIdObject = diffIdObjects.getJSONObject(0);
                    this.placeType = diffIdObject.getString("category_id");
                }
            } catch (JSONException e) {
				MessageUtils.logError(TAG, e);
            }
        }

        try {
            this.commentsUrl = jsonObject.getString("comments");
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }


        try {
            this.nrUsers = jsonObject.getInt("no_users");
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }

        try {
            if (jsonObject.has("no_reviews")) {
                // The no_reviews count is stored in rank.
                this.rank = jsonObject.getInt("no_reviews");
            } else {
                MessageUtils.logTagged(TAG, "[!] tag 'no_reviews' not present.");
            }
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }

        try {
            // isNull is also true for a missing key, so an absent quality_score leaves
            // qualityScore at 0 without an exception.
            if (!jsonObject.isNull("quality_score")) {
                this.qualityScore = (float) jsonObject.getDouble("quality_score");
            } else {
                MessageUtils.logTagged(TAG, "[!] tag 'quality_score' is null");
            }
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }

        try {
            if (!jsonObject.isNull("performance_index")) {
                this.performanceIndex = (float) jsonObject.getDouble("performance_index");
            } else {
                MessageUtils.logTagged(TAG, "[!] tag 'performance_index' is null");
            }
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }

        try {
            if (jsonObject.has("security")) {
                this.security = jsonObject.getString("security");
            } else {
                MessageUtils.logTagged(TAG, "[!] tag 'security' not present.");
            }
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }

        try {
            if (jsonObject.has("secure")) {
                this.secure = jsonObject.getBoolean("secure");
            } else {
                MessageUtils.logTagged(TAG, "[!] tag 'secure' not present.");
            }
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }

        try {
            this.suggestionAttributes = parseSuggestionAttributes(jsonObject.getJSONArray("attributes"));
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }

        try {
            if (!jsonObject.isNull("my_last_suggestion")) {
                // If content is missing, mySuggestion is never created. If only its attributes
                // array is missing, mySuggestion keeps its type but gets no attributes.
                JSONObject suggestionContent = jsonObject.getJSONObject("my_last_suggestion")
                        .getJSONObject("content");
                this.mySuggestion = new MySuggestion();
                if (!suggestionContent.isNull("type")) {
                    this.mySuggestion.type = suggestionContent.getString("type");
                } else {
                    MessageUtils.logTagged(TAG, "[!] tag 'my_last_suggestion.type' not present.");
                }
                MessageUtils.logTagged(TAG,
                        "my_last_suggestion: " + this.mySuggestion.type);
                this.mySuggestion.attributes = parseSuggestionAttributes(suggestionContent.getJSONArray("attributes"));
            } else {
                MessageUtils.logTagged(TAG, "[!] tag 'my_last_suggestion' not present/null.");
            }
        } catch (JSONException e) {
			MessageUtils.logError(TAG, e);
        }
        
        try {
			JSONObject fsq = null;
			try {
				// If foursquare_data is missing, fsq stays null and the next getString throws
				// NullPointerException, which the outer catch logs, skipping name, category and
				// pictures. A non-object value fails the cast and is caught there too.
				fsq = (JSONObject) jsonObject.get("foursquare_data");
				MessageUtils.logTagged(TAG, fsq.toString());
			} catch (JSONException e) {
				MessageUtils.logError(TAG, e);
			}
			try {
				this.venueName = fsq.getString("name");
			} catch (JSONException e) {
				MessageUtils.logError(TAG, e);
			}
			
			try {
				this.placeType = fsq.getString("category");
			} catch (JSONException e) {
				MessageUtils.logError(TAG, e);
			}
			try {
                if (fsq.has("pictures")) {
                    JSONArray data = fsq.getJSONArray("pictures");
                    if (data != null) {
                        this.pictures.clear();
                        for(int idx=0;idx<data.length();idx++){
                            // Each element is stored via toString, so non-string entries keep
                            // their JSON text form.
                            this.pictures.add(data.get(idx).toString());
                        }
                    }
                    // An empty pictures array makes getString(0) throw after the list was cleared,
                    // so pictureUrl and hotspotCount keep their old values.
                    this.pictureUrl = normalizePictureUrl(data.getString(0));
                    this.hotspotCount = data.length();
                } else {
                    MessageUtils.logTagged(TAG, "[!] tag 'pictures' not present in fsq.");
                }
			} catch (JSONException e) {
				MessageUtils.logError(TAG, e);
			}
		} catch (Exception e) {
			MessageUtils.logError(TAG, e);
		}
    }

	@Override
	public String getSecurity() {
		return security;
	}

	@Override
	public void setSecurity(String security) {
		this.security = security;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public boolean isSecure() {
		return secure;
	}

	@Override
	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	@Override
	public String getType() {
		return type;
	}

	
	@Override
	public String getPlaceType() {
		return placeType;
	}

	@Override
	public void setPlaceType(String placeType) {
		this.placeType = placeType;
	}

	@Override
	public int getNrConnections() {
		return nrConnections;
	}

    @Override
    public Intent putExtras(Intent intent) {
    	// Adds the picture list to the parent's extras under pics, the key the Bundle constructor
    	// reads back.
    	intent = super.putExtras(intent);
    	intent.putStringArrayListExtra("pics", pictures);
        return intent;
    }
    @Override
    public float getQuality() {
        // Backed by qualityScore, which the JSON constructor fills from quality_score.
        return qualityScore;
    }

    @Override
    public void setQuality(float quality) {
        qualityScore = quality;
    }

    public java.util.List<Suggestion> getSuggestions() {
        return getReviews();
    }

    // The image id is the picture's URL; the detail screen loads it at the normalized size.
    public static String getImageUrl(String imageId) {
        return normalizePictureUrl(imageId);
    }

    public ArrayList<String> getPictures() {
        return this.pictures;
    }

    /**
     * Rewrites every path segment after general/ to 100, matching lazily up to the next slash. For
     * example, .../general/640x480/a.jpg becomes .../general/100/a.jpg. A URL without general/ is
     * returned unchanged, and null throws.
     */
    public static String normalizePictureUrl(String url) {
        return url.replaceAll("general/.*?/", "general/100/");
    }
}
