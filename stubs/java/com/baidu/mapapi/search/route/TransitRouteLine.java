// Stand-in for the Baidu Map search SDK (no registry serves it): a transit route and its steps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

	TransitRouteLine(RouteNode starting, RouteNode terminal, List<TransitStep> steps, int distance) {
		super(starting, terminal, steps, distance);
	}

	public static class TransitStep {
		private final String instructions;
		private final VehicleInfo vehicleInfo;

		/** vehicleInfo 为 null 表示步行段 */
		TransitStep(String instructions, VehicleInfo vehicleInfo) {
			this.instructions = instructions;
			this.vehicleInfo = vehicleInfo;
		}

		public String getInstructions() {
			return instructions;
		}

		public VehicleInfo getVehicleInfo() {
			return vehicleInfo;
		}
	}
}
