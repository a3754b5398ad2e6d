/*
 * A model provider that can also generate the report and turn paging on or off.
 */
package com.weltania.vpcalc.fragments;

public interface SysEvalReportInterface extends SysEvalModelProvider {
	void generateReport();
	void enablePaging();
	void disablePaging();
}
