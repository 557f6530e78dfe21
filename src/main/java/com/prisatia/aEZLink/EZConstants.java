/*
 * Groups build-wide settings as enums: service URLs and the preferences name as strings, plus
 * integer values and a simple state set. StringConstant values can be changed at run time, and
 * since each enum constant is one shared instance, a change holds for the whole process.
 */
package com.prisatia.aEZLink;

public class EZConstants {
	// This class is never instantiated
	private EZConstants() {
		throw new AssertionError();
	}
	
	
	public interface ConstantType {
		
	}
	
	
	public enum StringConstant implements ConstantType {
		EZ_URL("https://data.loyaltyservice.example/rrez/RREZMAV1.asmx"),
		EZ_URL_INXML("https://data.loyaltyservice.example/rrez/RREZMAV1.asmx"),
		
		EZ_SHAREDNAME("REPEATREWARDSEZLINK");
		
		private String value;
		
		StringConstant(final String value) {
			this.value = value;
		}
		
		public String value() {
			return this.value;
		}
		
		/**
		 * Replaces the value for every later caller in the process.
		 */
		public void setthisvalue(String thisvalue){
			this.value = thisvalue;
		}
		
	}
	
	
	public enum IntConstant implements ConstantType {
		DB_PORT(3128),
		MAX_PAGE_SIZE(100);
		
		private int value;
		
		IntConstant(final int value) {
			this.value = value;
		}
		
		public int value() {
			return this.value;
		}
	}
	
	public enum SimpleConstant implements ConstantType {
		STATE_INIT,
		STATE_START,
		STATE_END;
	}
}
