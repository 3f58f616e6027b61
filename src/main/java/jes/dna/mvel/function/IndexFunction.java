/*
 * Holds functions exposed to index expressions; level maps a non-negative value to the score of
 * the interval band it falls into.
 */
package jes.dna.mvel.function;

import java.math.BigDecimal;

import jes.pub.annotation.JesFunction;

public class IndexFunction {

	/**
	 * Each band is written as bracket, min, comma, max, bracket, colon, score, e.g. "(10,20]:6"; a
	 * round bracket excludes that bound, a square one includes it, and a max of MAX in any case
	 * leaves the band open above. Bands are checked in order and a later match overwrites an
	 * earlier one, so the last matching band wins; no match gives 0. Example: 15 with "[0,10]:5"
	 * and "(10,20]:6" fails the first band (15 > 10) and matches the second, returning 6.
	 */
	@JesFunction(type = "abnormity", name = "level", usingTypes = "abnormity", description = "评级(评级值,(...));评级(${all})", usage = "level(o,\"[0,10]:5\",\"(10,20]:6\"...,\"(90,10]:10\")")
	public static Object level(BigDecimal me, String... yzs) {
		int length = yzs.length;
		int result = 0;
		// A negative value skips every band and returns 0.
		if (-1 != me.compareTo(BigDecimal.ZERO)) {
			for (int i = 0; i < length; i++) {
				String temp = yzs[i];
				String[] splits = temp.split(":");
				String compares = splits[0];
				if (splits.length > 1) {
					String compare = compares.substring(1, compares.length() - 1);
					// A non-numeric bound or score throws NumberFormatException; a band without a
					// colon is ignored.
					BigDecimal minCompare = new BigDecimal(compare.split(",")[0]);
					// -1 marks an open upper bound, so a band whose max is written as -1 is also
					// treated as unbounded.
					BigDecimal maxCompare = new BigDecimal(-1);//无穷大
					if(!"MAX".equalsIgnoreCase(compare.split(",")[1])){maxCompare=new BigDecimal(compare.split(",")[1]);}
					if (compares.startsWith("(") && compares.endsWith("]")) {
						if (0 < me.compareTo(minCompare) && (0 >= me.compareTo(maxCompare) || 0 == maxCompare.compareTo(new BigDecimal(-1)))) {
							result = Integer.parseInt(splits[1]);
						}
					} else if (compares.startsWith("(") && compares.endsWith(")")) {
						if (0 < me.compareTo(minCompare) && 0 > me.compareTo(maxCompare)) {
							result = Integer.parseInt(splits[1]);
						}
						else if (  0 <me.compareTo(minCompare) && 0==maxCompare.compareTo(new BigDecimal(-1))   ) {
							result = Integer.parseInt(splits[1]);
						}
					} else if (compares.startsWith("[") && compares.endsWith("]")) {
						if (0 <= me.compareTo(minCompare) && (0 >= me.compareTo(maxCompare) || 0 == maxCompare.compareTo(new BigDecimal(-1)))) {
							result = Integer.parseInt(splits[1]);
						}
					} else if (compares.startsWith("[") && compares.endsWith(")")) {
						if (0 <= me.compareTo(minCompare) && (0 > me.compareTo(maxCompare) || 0 == maxCompare.compareTo(new BigDecimal(-1)))) {
							result = Integer.parseInt(splits[1]);
						}
					}

				}
			}
		}
		return result;
	}
	
	public static void main(String[] args) {
		BigDecimal minCompare = new BigDecimal("8");
		BigDecimal maxCompare = new BigDecimal("8");
		
	}

}
