/*
 * Orders stocks by weight, highest first; equal weights compare as 0 and keep their relative order
 * in a stable sort.
 */
package com.jalderen.app.common;

import com.jalderen.app.entity.Stock;

import java.util.Comparator;

public class StockComparator implements Comparator<Stock> {

	@Override
	public int compare(Stock lhs, Stock rhs) {
		if(lhs.getWeight()>rhs.getWeight()){
			return -1;
		} else if(lhs.getWeight()<rhs.getWeight()){
			return 1;
		} else {
			return 0;
		}
	}

}
