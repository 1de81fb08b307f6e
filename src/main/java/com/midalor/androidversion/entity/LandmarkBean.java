package com.midalor.androidversion.entity;

import java.util.List;

/**
 * 逆地理编码接口返回的附近地标（gson 按字段名解析：status, result.pois[].name/addr/point.x/y）。
 */
public class LandmarkBean {
	private int status;
	private Result result;

	public int getStatus() {
		return status;
	}
	public Result getResult() {
		return result;
	}

	public static class Result {
		private List<Pois> pois;

		public List<Pois> getPois() {
			return pois;
		}
	}

	public static class Pois {
		private String name;
		private String addr;
		private Point point;

		public String getName() {
			return name;
		}
		public String getAddr() {
			return addr;
		}
		public Point getPoint() {
			return point;
		}
		@Override
		public String toString() {
			return name + " " + addr;
		}
	}

	/** x 为经度，y 为纬度 */
	public static class Point {
		private double x;
		private double y;

		public double getX() {
			return x;
		}
		public double getY() {
			return y;
		}
	}
}
