package com.zennolor.ap.tv.dot_indicator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
* ドットインテリジケータのドット表示クラス
* ドットを表示します
*/
class DotIndicatorDot {

	/**
	 * The paint is shared by every draw call, so color and alpha settings persist until changed.
	 */
	private Paint paint = new Paint();
	private PointF center;
	private int radius;

	/**
 	* コンストラクタ
 	* アンチエイリアスを有効にします
 	*/
	public DotIndicatorDot() {
		paint.setAntiAlias(true);
		center = new PointF();
	}

	/**
 	* ドット描画
 	* @param canvas キャンバス
 	*/
	public void draw(Canvas canvas) {
		// Draws with the radius in effect at call time; a radius of zero draws nothing visible.
		canvas.drawCircle(center.x, center.y, radius, paint);
	}

	/**
 	* 描画半径取得
 	*/
	public int getRadius() {
		return radius;
	}

	/**
 	* アルファ値設定
 	* @param alpha アルファ値
 	*/
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	/**
 	* 描画中心設定
 	* @param x X座標
 	* @param y Y座標
 	*/
	public void setCenter(float x, float y) {
		center.set(x, y);
	}

	/**
 	* 色設定
 	* @param color ドットの色
 	*/
	public void setColor(int color) {
		paint.setColor(color);
	}

	/**
 	* 描画半径設定
 	* @param r 半径
 	*/
	public void setRadius(int r) {
		radius = r;
	}
}
