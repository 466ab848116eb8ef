/*
 * Serializable record of one composer card tied to a phone number. It holds an id, a title, local,
 * download and thumbnail image locations, an important flag, an address title and a subtitle. The
 * constructor fills in a random numeric id, which setComposerId can replace. toString masks the
 * title, address title and subtitle with asterisks while printing the ids, URLs and flag.
 */
package app.im;

import java.io.Serializable;
import java.security.SecureRandom;

public class ComposerInfo implements Serializable {

    /**
     * Java serialization compares this value, so stored objects stay readable only while it is
     * unchanged and the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Composer ID
     */
    public String composerId;
    
    /**
     * Number
     */
    public String number;

    /**
     * title
     */
    public String title;

    /**
     * image file url.
     */
    public String imageLocalUrl;

    /**
     * image down load url.
     */
    public String imageDownLoadUrl;

    /**
     * important tags
     */
    public int important;

    /**
     * address title
     */
    public String addressTitle;

    /**
     * sub title
     */
    public String subtitle;

    public String imageThumbUrl;

    public String imageName;
    
    /**
     * Construct method
     */
    public ComposerInfo(String number){
        this.number = number;
        // The id is assigned at construction, so every instance has one before any setter runs.
        this.composerId = generateRandomId();
    }
    
    /**
     * Generate random string as ID
     */
    public final String generateRandomId(){
        
        // nextDouble gives a value in [0, 1). Scaled by 1e10 and rounded, it becomes a decimal
        // string from 0 to 10000000000 with no padding, so its length varies; for example, 0.25
        // gives 2500000000.
        return String.valueOf(Math.round((new SecureRandom().nextDouble()*10000000000.0)));
    }

    public String getAddressTitle() {
        return this.addressTitle;
    }

    public String getComposerId() {
        return composerId;
    }

    public String getImageDownLoadUrl() {
        return imageDownLoadUrl;
    }

    public String getImageLocalUrl() {

        return imageLocalUrl;
    }

    public int getImportant() {
        return this.important;
    }

    public String getImageThumbUrl() {
        return imageThumbUrl;
    }

    public String getImageName() {
        return imageName;
    }

    public String getNumber() {

        return number;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setAddressTitle(String addressTitle) {
        this.addressTitle = addressTitle;
    }

    public void setComposerId(String composerId) {
        this.composerId = composerId;
    }

    public void setImageDownLoadUrl(String imageDownLoadUrl) {
        this.imageDownLoadUrl = imageDownLoadUrl;
    }

    public void setImageLocalUrl(String imageLocalUrl) {
        this.imageLocalUrl = imageLocalUrl;
    }

    public void setImportant(int important) {
        this.important = important;
    }

    public void setImageThumbUrl(String imageThumbUrl) {
        this.imageThumbUrl = imageThumbUrl;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    @Override
    public String toString(){
        // latitude and longitude are printed as fixed asterisks, since this class has no such
        // fields.
        return new StringBuffer().append("ComposerId=").append(composerId).append(",").
        append("Number=").append(number).append(",").
        append("Title=").append("******").append(",").
        append("imageLocalUrl=").append(imageLocalUrl).append(",").
        append("imageDownLoadUrl=").append(imageDownLoadUrl).append(",").
        append("latitude=").append("******").append(",").
        append("longitude=").append("******").append(",").
        append("addressTitle=").append("******").append(",").
        append("subtitle=").append("******").append(",").
        append("isImportant=").append(important).
        toString();
    }

}
