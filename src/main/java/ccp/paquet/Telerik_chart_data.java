/*
 * Pairs a label with a number that the chart bindings read as category and value; callers pass
 * long amounts, which widen to double.
 */
package ccp.paquet;

public class Telerik_chart_data {
	
	   private double result;
	   private String month;
	   
	   public Telerik_chart_data(String month, double result) {
	       this.setMonth(month);
	       this.setResult(result);
	   }

	   public double getResult() {
	       return result;
	   }

	   public void setResult(double result) {
	       this.result = result;
	   }

	   public String getMonth() {
	       return month;
	   }

	   public void setMonth(String month) {
	       this.month = month;
	   }


}
