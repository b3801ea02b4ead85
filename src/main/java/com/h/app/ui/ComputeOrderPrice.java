/*
 * Computes order amounts for a list of cloth items under one of five activity pricing rules. Each
 * rule method first calls computCountPrice, which sums number times wash_discount_price into
 * primeAmt and discountAmt and sums pickupstore_price into JZAmt. computCountPrice may also
 * recompute JZAmt from an activity object nested in the items; the rule method then adjusts only
 * discountAmt from the activity JSON. computPriceWithJson picks the rule by price_type, and
 * computPrice first turns an OrderActivity into that JSON. computeClothCountPickupstorePrice
 * separately applies the item-level activity to a price it is given.
 */
package com.h.app.ui;

import com.h.app.util.BigDecimal;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 计算订单金额规则
 * discountAmt折扣金额
 * JZAmt精洗金额
 *  
 * 规则1. 计数
 *      总价＝单价*数量
 * 
 * 规则2. 计总额      
 *      折扣金额＝price_limit
 * 
 * 规则3. 计次打折  
 *      总价＝单价*数量 
 *      打折规则：总价＝总价*折扣率；
 * 
 * 规则4. 计次优惠 
 *      总价＝单价*数量 
 *      优惠计算：总价＝总价-优惠数量*优惠金额；
 * 
 * 规则5. 计总金额优惠 
 *      总价＝单价*数量 
 *      优惠规则：当 
 *          总价 ≥ return_begin 时，总价＝总价-return_amt；
 */

public class ComputeOrderPrice {
	/**
	 * Getter names match the JSON keys that computPrice copies them into, so each getter feeds the
	 * rule parameter of the same name.
	 */
	public interface OrderActivity{
		  /**
		   * 1.计数；
		   *  价格计算：总价＝单价*数量；
		   *
		   * 2:计总额
		   *  折扣金额=price_limit
		   *        
		   * 3.计次打折 
		   *  如果订单数量不小于discount_begincount，
		   *          如果订单数量不大于discount_endcount;
           *              总价＝总价*(discount_beginrate-(订单数量-discount_begincount)*discount_discountrate);
		   *          如果订单数量大于discount_endcount;
		   *              总价＝总价*(discount_beginrate-(discount_endcount-discount_begincount)*discount_discountrate);
		   * 
		   * 4.计次优惠
		   *  如果订单数量不小于discount_begincount，
		   *          如果订单数量不大于discount_endcount;
		   *              总价＝总价-（订单数量-discount_begincount）*discount_profilerate;
		   *          如果订单数量大于discount_endcount;
		   *              总价＝总价-（discount_endcount-discount_begincount）*discount_profilerate;
          * 5.计总金额优惠 
		   *  优惠规则：当
             总价 ≥return_begin，总价＝总价-return_amt；
          */
        public Collection getPrice_type();
	    public Collection getPrice_limit();
	    public Collection getDiscount_begincount();
	    public Collection getDiscount_endcount();
	    public Collection getDiscount_beginrate();
	    public Collection getDiscount_discountrate();
	    public Collection getDiscount_profilerate();
	    public Collection getReturn_begin();
	    public Collection getReturn_amt();
	}
	
	/**
	 * These values are the price_type codes that computPriceWithJson switches on.
	 */
	public static final int ComputeTypeCount = 1;//1.计数；
	public static final int ComputeTypeTotal = 2;//2. 计总额
	public static final int ComputeTypeDiscount = 3;//3. 计次打折  
	public static final int ComputeTypeCountProfit =4;//4.计次优惠 
	public static final int ComputeTypeTotalProfit =5;//5. 计总金额优惠 
	
	/**
	 *@Description: 按price_type选择计算规则；没有活动时按计数计算
	 *@param clothObject 衣服数量和价格信息JSON
	 *@param activityObject 活动信息JSON
	 *@return 返回计算出来的金额，未知price_type时为null 
	 */
	public static ComputeResult computPriceWithJson(JSONArray clothObject, JSONObject activityObject) {
		// Stays null for an unknown price_type and whenever the chosen rule method returns null.
		ComputeResult result = null;
    	if (null == activityObject){
    		result = computCountPrice(clothObject);
    	}else{
    		// optInt gives 0 when price_type is missing or not numeric, which matches no case, so
    		// the result is null.
    		int computeType = activityObject.optInt("price_type");
    		switch (computeType) {
    		case ComputeTypeCount://1.计数；
    			result = computCountPrice(clothObject);
    			break;
				
    		case ComputeTypeTotal://2. 计总额
    			result = computTotalPrice(clothObject,activityObject);
    			break;
    			
    		case ComputeTypeDiscount://3. 计次打折  
				result = computDiscountPrice(clothObject,activityObject);
				break;
				
    		case ComputeTypeCountProfit://4.计次优惠 
    			result = computCountProfitPrice(clothObject,activityObject);
    			break;
    			
    		case ComputeTypeTotalProfit://5. 计总金额优惠 
    			result = computTotalProfitPrice(clothObject,activityObject);
    			break;

			default:
				break;
			}
    	}
    	return result;
	}
	
	/**
	 * Each getter's value is stored under the key of the same name, and then computPriceWithJson
	 * runs. A null activity falls back to the plain count rule, and any exception while building
	 * the JSON leaves the result null.
	 */
	public static ComputeResult computPrice(JSONArray clothObject, OrderActivity orderActivity) {
		ComputeResult result = null;
    	if (null == orderActivity){
    		result = ComputeOrderPrice.computPriceWithJson(clothObject,null);
    	}else{
    		try {
    			JSONObject obj = new JSONObject();
    			obj.put("price_type", orderActivity.getPrice_type());
    			obj.put("price_limit", orderActivity.getPrice_limit());
    			obj.put("discount_begincount", orderActivity.getDiscount_begincount());
    			obj.put("discount_endcount", orderActivity.getDiscount_endcount());
    			obj.put("discount_beginrate", orderActivity.getDiscount_beginrate());
    			obj.put("discount_discountrate", orderActivity.getDiscount_discountrate());
    			obj.put("discount_profilerate", orderActivity.getDiscount_profilerate());
    			obj.put("return_begin", orderActivity.getReturn_begin());
    			obj.put("return_amt", orderActivity.getReturn_amt());
    			result = ComputeOrderPrice.computPriceWithJson(clothObject,obj);
    		} catch (Exception e) {
    		}
    	}
    	return result;
	}
	
	//* 1.计数 
	/*  价格计算：总价＝单价*数量; 
     *  */  
    public static  ComputeResult computCountPrice(JSONArray clothObject){
  		// Both totals start at zero, so an empty clothObject gives amounts of 0 and a number of 0.
  		BigDecimal discountPrice = new BigDecimal(0.0);
  		BigDecimal jzPrice = new BigDecimal(0.0);
  		try {
  			int totalNumber = 0;
  			//活动
  			JSONObject pickupstoreActivity = null;
			// Each item adds number times wash_discount_price to the total; a missing number
			// counts as 0.
			for (int i = 0; i < clothObject.length(); i++) {
				JSONObject priceJsonObject = clothObject.getJSONObject(i);
				BigDecimal number = new BigDecimal(priceJsonObject.optInt("number"));
				totalNumber += priceJsonObject.optInt("number");
				BigDecimal subDiscountWashPrice = new BigDecimal(priceJsonObject.optDouble("wash_discount_price"));
				discountPrice = discountPrice.add(subDiscountWashPrice.multiply(number));
				
				//精洗
				if(priceJsonObject.has("pickupstore_price")){
					// Uses pickupstore_price, falling back to wash_discount_price; items without
					// the pickupstore_price key add nothing to jzPrice.
					BigDecimal suJjzWashPrice = new BigDecimal(priceJsonObject.optDouble("pickupstore_price",priceJsonObject.optDouble("wash_discount_price")));
					jzPrice = jzPrice.add(suJjzWashPrice.multiply(number));
				}
				
				//活动
				try {
					// The activity is overwritten on each match, so the last item that carries one
					// decides; a failure reading it is ignored and keeps the earlier value.
					if(priceJsonObject.has("activity")){
						pickupstoreActivity = priceJsonObject.getJSONObject("activity");
					}
				} catch (Exception e) {
				}
			}
			
			//活动计算
			if(null != pickupstoreActivity){
				//6-计次打折
				if(pickupstoreActivity.getInt("reducetype") == 6){
					// For reducetype 6, JZAmt becomes the discount total times a rate that falls
					// by discountdiscountrate for each piece above discountbegincount, capped at
					// discountendcount. Below the begin count, the per-item sum stays. getInt and
					// getDouble throw on missing keys, which the outer catch turns into a null
					// result.
					BigDecimal beginRate = new BigDecimal(pickupstoreActivity.getDouble("discountbeginrate"));
					BigDecimal perRate = new BigDecimal(pickupstoreActivity.getDouble("discountdiscountrate"));
					int beginCount = pickupstoreActivity.getInt("discountbegincount");
					int endCount = pickupstoreActivity.getInt("discountendcount");
					BigDecimal priceBigDecimal = new BigDecimal(discountPrice.doubleValue());
					if(totalNumber >= beginCount){
						if(totalNumber >= beginCount && totalNumber <= endCount){
							jzPrice = priceBigDecimal.multiply(beginRate.subtract((perRate.multiply(new BigDecimal(totalNumber - beginCount)))));
						}else{
							jzPrice = priceBigDecimal.multiply(beginRate.subtract((perRate.multiply(new BigDecimal(endCount - beginCount)))));
						}
					}
				}else if(pickupstoreActivity.getInt("reducetype") == 7){
					//优惠金额
					BigDecimal reduceAmt = new BigDecimal(pickupstoreActivity.getDouble("reduceamt"));
					// For reducetype 7, a total of 120 with discountlimit 100 and reduceamt 20
					// gives a JZAmt of 100; below the limit the per-item sum stays. Any other
					// reducetype leaves jzPrice unchanged.
					BigDecimal discountLimit = new BigDecimal(pickupstoreActivity.getDouble("discountlimit"));
					if(discountPrice.compareTo(discountLimit) >= 0 ){
						jzPrice = discountPrice.subtract(reduceAmt);
					}
				}
			}
			
			// primeAmt and discountAmt both receive the undiscounted sum here; the rule methods
			// later change only discountAmt.
			ComputeResult orderPrice= new ComputeResult();
			orderPrice.setPrimeAmt(discountPrice.doubleValue());
			orderPrice.setDiscountAmt(discountPrice.doubleValue());
			orderPrice.setJZAmt(jzPrice.doubleValue());
			orderPrice.setNumber(totalNumber);
			return orderPrice;
		} catch (Exception e) {
			// Any exception, such as an element of clothObject that is not an object, gives null.
			return null;
		}
	}
	
	/** 
	 * //2-计总额
	 * 折扣金额=price_limit
	 * @return 计算出来的金额
	 */
	public static ComputeResult computTotalPrice(JSONArray clothObject, JSONObject activityObject){
		// Keeps primeAmt, JZAmt and number from the count rule but replaces discountAmt with
		// price_limit as a fixed amount, regardless of the item totals; a missing price_limit
		// gives NaN from optDouble.
		ComputeResult computeResult = computCountPrice(clothObject);
        computeResult.setDiscountAmt(activityObject.optDouble("price_limit"));
        return computeResult;
	}
	
	/**
	 *  3.计次打折  
	 *  如果订单数量不小于discount_begincount：数量不大于discount_endcount时，总价＝总价*(discount_beginrate-(订单数量-discount_begincount)*discount_discountrate)；否则总价＝总价*(discount_beginrate-(discount_endcount-discount_begincount)*discount_discountrate)
	 *@return 计算出来的金额
	 */
	public static ComputeResult computDiscountPrice(JSONArray clothObject, JSONObject activityObject){
		ComputeResult computeResult = computCountPrice(clothObject);
		BigDecimal price = new BigDecimal(computeResult.getDiscountAmt());
		int number = computeResult.getNumber();
		BigDecimal beginRate = new BigDecimal(activityObject.optDouble("discount_beginrate"));
		BigDecimal perRate = new BigDecimal(activityObject.optDouble("discount_discountrate"));
		int beginCount = activityObject.optInt("discount_begincount");
		int endCount = activityObject.optInt("discount_endcount");
		// Example with price 100, beginrate 0.9, discountrate 0.05, begin 2 and end 5: 4 pieces
		// give 100*(0.9-2*0.05)=80, 8 pieces are capped at 3 steps and give 75, and 1 piece leaves
		// 100.
		if(number >= beginCount){
			// The repeated beginCount test always holds here, so the branch turns only on
			// endCount.
			if(number >= beginCount && number <= endCount){
				computeResult.setDiscountAmt(price.multiply(beginRate.subtract((perRate.multiply(new BigDecimal(number - beginCount))))).doubleValue());
			}else{
				computeResult.setDiscountAmt(price.multiply(beginRate.subtract((perRate.multiply(new BigDecimal(endCount - beginCount))))).doubleValue());
			}
		}
		return computeResult;
	}
	
	/** 
     * 4.计次优惠
     *  如果订单数量不小于discount_begincount：数量不大于discount_endcount时，总价＝总价-（订单数量-discount_begincount）*discount_profilerate；否则总价＝总价-（discount_endcount-discount_begincount）*discount_profilerate
     *@return 返回计算出来的金额
     */
	public static ComputeResult computCountProfitPrice(JSONArray clothObject, JSONObject activityObject){
		ComputeResult computeResult = computCountPrice(clothObject);
		BigDecimal price = new BigDecimal(computeResult.getDiscountAmt());
		int number = computeResult.getNumber();
		BigDecimal perRate = new BigDecimal(activityObject.optDouble("discount_profilerate"));
		int beginCount = activityObject.optInt("discount_begincount");
		int endCount = activityObject.optInt("discount_endcount");
		// Example with price 100, profilerate 5, begin 2 and end 5: 4 pieces give 100-2*5=90, 8
		// pieces are capped at 3 steps and give 85, and fewer than 2 pieces leave 100.
		if(number >= beginCount){
			if(number >= beginCount && number <= endCount){
				computeResult.setDiscountAmt(price.subtract((perRate.multiply(new BigDecimal(number - beginCount)))).doubleValue());
			}else{
				computeResult.setDiscountAmt(price.subtract((perRate.multiply(new BigDecimal(endCount - beginCount)))).doubleValue());
			}
		}
		return computeResult;
	}
	
	/**
	 * 5.计总金额优惠 
	 *  优惠规则：当 总价 ≥return_begin，总价＝总价-return_amt
	 *@return 返回计算出来的金额
	 */
	public static ComputeResult computTotalProfitPrice(JSONArray clothObject, JSONObject activityObject){
		ComputeResult computeResult = computCountPrice(clothObject);
		BigDecimal price = new BigDecimal(computeResult.getDiscountAmt());
		BigDecimal beginAmt = new BigDecimal(activityObject.optDouble("return_begin"));
		BigDecimal returnAmt = new BigDecimal(activityObject.optDouble("return_amt"));
		// The threshold is inclusive: price 100 with return_begin 100 and return_amt 20 gives 80,
		// while 99.9 stays unchanged.
		if(price.compareTo(beginAmt) >= 0){
			computeResult.setDiscountAmt(price.subtract(returnAmt).doubleValue());
		}
		// Prints the result to standard output on every call.
		System.out.println(computeResult.toString());
		return computeResult;
		
	}
	
	/**
	 *@Description: 按衣服上的活动计算折后价格
	 *@param clothObject 衣服数量信息JSON
	 *@param subDiscountPrice 折前金额
	 *@return 折后金额，没有适用的活动时为null
	 */
	public static BigDecimal computeClothCountPickupstorePrice(JSONArray clothObject, BigDecimal subDiscountPrice){
		try {
  		int totalNumber = 0;
		//活动
		JSONObject pickupstoreActivity = null;
		// Only positive number values are counted, whereas computCountPrice adds any value.
		for (int i = 0; i < clothObject.length(); i++) {
			JSONObject priceJsonObject = clothObject.getJSONObject(i);
			int number = priceJsonObject.optInt("number");
			if(number > 0){
				totalNumber += number;
			}
			//活动
			if(priceJsonObject.has("activity")){
				pickupstoreActivity = priceJsonObject.getJSONObject("activity");
			}
		}
		//活动计算
		if(null != pickupstoreActivity){
			// For reducetype 2, reduceamt acts as a multiplier: 200 with reduceamt 0.8 gives 160.
			BigDecimal discount = new BigDecimal(pickupstoreActivity.optDouble("reduceamt")); 
			if(pickupstoreActivity.optInt("reducetype") == 2){
				//2-折扣系数
				 return  subDiscountPrice.multiply(discount);
			}else if(pickupstoreActivity.optInt("reducetype") == 6){
				//6-计次打折
				BigDecimal beginRate = new BigDecimal(pickupstoreActivity.optDouble("discountbeginrate"));
				BigDecimal perRate = new BigDecimal(pickupstoreActivity.optDouble("discountdiscountrate"));
				int beginCount = pickupstoreActivity.optInt("discountbegincount");
				int endCount = pickupstoreActivity.optInt("discountendcount");
				// This uses the same stepped rate as computDiscountPrice: 200 with rate 0.9, step
				// 0.05, begin 2 and end 5 at 3 pieces gives 200*0.85=170.
				if(totalNumber >= beginCount){
					BigDecimal tmpdiscount = null; 
					if(totalNumber >= beginCount && totalNumber <= endCount){
						BigDecimal num = new BigDecimal(totalNumber - beginCount);
						tmpdiscount = beginRate.subtract( (num.multiply(perRate) ));
						return subDiscountPrice.multiply(tmpdiscount);
					}else{
						BigDecimal num = new BigDecimal(endCount - beginCount);
						tmpdiscount = beginRate.subtract( num.multiply(perRate) );
						return subDiscountPrice.multiply(tmpdiscount);
					}
				}
			}
		}
		} catch (Exception e) {
		}
		// Reached when there is no activity, when reducetype is neither 2 nor 6, when the count is
		// below beginCount, or when an exception occurs.
		return null;
	}

	/**
	 * Mutable holder for the computed amounts. Its constructor is package-private, so only code in
	 * this package creates it. The boxed fields stay null until their setters run.
	 */
	public static class ComputeResult {
		/** 精洗金额 */
		private Double JZAmt;

		/** 折扣金额 */
		private Double discountAmt;

		/** 原金额 */
		private Double primeAmt;

		/** 件数 */
		private Integer number;

		ComputeResult() {
		}

		public Double getJZAmt() {
			return JZAmt;
		}

		public void setJZAmt(Double jZAmt) {
			JZAmt = jZAmt;
		}

		public Double getDiscountAmt() {
			return discountAmt;
		}

		public void setDiscountAmt(Double discountAmt) {
			this.discountAmt = discountAmt;
		}

		public Double getPrimeAmt() {
			return primeAmt;
		}

		public void setPrimeAmt(Double primeAmt) {
			this.primeAmt = primeAmt;
		}

		public Integer getNumber() {
			return number;
		}

		public void setNumber(Integer number) {
			this.number = number;
		}

		@Override
		public String toString() {
			// Lists discountAmt, primeAmt and number, each followed by a comma, and leaves out
			// JZAmt.
			StringBuilder sb = new StringBuilder();
			sb.append("discountAmt = ").append(discountAmt).append(",");
			sb.append("primeAmt = ").append(primeAmt).append(",");
			sb.append("number = ").append(number).append(",");
			return sb.toString();
		}

	}
}
