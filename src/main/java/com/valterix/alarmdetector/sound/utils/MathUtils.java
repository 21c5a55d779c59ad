/*
 * Static numeric helpers: Euclidean distance in two dimensions and in one, plus the mean and the
 * population standard deviation of a double array, where the deviation takes a mean the caller has
 * already computed.
 */
package com.valterix.alarmdetector.sound.utils;

public class MathUtils
{

	//Euclidean distance between two 2-dimensional points
	public static double EuclideanDistance (int x1, double y1,  int x2, double y2)
	{
		double res=0;
		res += Math.pow(x1 - x2, 2);
		return Math.sqrt(res + Math.pow(y1 - y2, 2));
		
	}
	
	//Euclidiean distance between 2 1-dimensional points. Basically absolute value
	public static double EuclideanDistance (double a, double b)
	{
		return Math.sqrt(Math.pow(a - b, 2));
		
	}
	
	public static double AvgOfArray (double[] vals)
	{
		double res=0;
		
		int len = vals.length;
		for (int i =0;i<len;i++)
		{
			res+=vals[i];
		}
		
		if (len > 1)
			res /=len;
		
		return res;
	}
	
	public static double StdDevOfArray (double[] vals,double arrayAvg)
	{
		double runTotal=0;
		
		int len = vals.length;
		for (int i =0;i<len;i++)
		{
			runTotal+= Math.pow((arrayAvg-vals[i]),2);;
			
		}
		
		// With zero or one element the sum of squares comes back without dividing or taking the
		// root.
		if (len > 1)
			runTotal = Math.sqrt (runTotal/len);
		
		return runTotal;
	}
	
	
}
