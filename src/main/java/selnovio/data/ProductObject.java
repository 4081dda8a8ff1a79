/*
 * Tree data for one product: on top of the inherited state and label it keeps quantity, price and
 * price type as plain strings, never parsed or checked here, and it names the XML tags under which
 * JdomUtils and XMLUtils read and write those fields.
 */
package selnovio.data;

import java.awt.datatransfer.Transferable;
import java.io.Serializable;

public class ProductObject extends CategoryObject implements Transferable, Serializable
{
    public static String XML_TAG_PROD = "produit";
    public static String XML_TAG_QUANTITY = "qte";
    public static String XML_TAG_PRICE = "prix";
    public static String XML_TAG_PRICE_TYPE = "type_prix"; //0: unit or 1: global

    /**
     * These defaults hold only until the setters run; both XML loaders build with the empty
     * constructor and then set every field from the file.
     */
    private String quantity = "1";
    private String price = "0";
    private String priceType = "0";
    
    
    public ProductObject() {}
    public ProductObject(String state, String label, String quantity, String price, String priceType){
    	super(state, label);
        setQuantity(quantity);
        setPrice(price);
        setPriceType(priceType);
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setPriceType(String type){
    	priceType = type;
    }
    
    public void setGlobalPriceType(){
    	priceType = "1";
    }
    
    public void setUnitPriceType(){
    	priceType = "0";
    }
    
    public String getPriceType(){
    	return priceType;
    }
    
	@Override
	public ProductObject clone() {
		return new ProductObject("" + getState(), getLabel(), quantity, price, priceType);
	}

}
