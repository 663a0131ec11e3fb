/*
 * Draws a five-point curve as a custom view. Points sit at 0, 25, 50, 75 and 100 percent of the
 * width, and each stored value, read as a percentage of height, sets how high its point is above
 * the bottom edge. The area below the curve shows the cyanine color and the area above is filled
 * white, under a dashed 4-by-4 grid and a solid frame. The five y positions are shared fields: the
 * first onDraw measures the view and loads Postion1 to Postion5, and each refresh method reloads
 * them from one of three parameter sets and schedules a redraw.
 */
package tw.com.pelvotix.a13.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import tw.com.pelvotix.a13.A13;
import tw.com.pelvotix.a13.R;
import tw.com.pelvotix.a13.struct.Param;
import tw.com.pelvotix.a13.struct.ParamDatas;

public class CurveView extends View {
	
	//============================================================================================//
	// Attribute
	//============================================================================================//
	private boolean initFlag = false;
	
	private int width;
	private int height;
	/**
	 * Pixels per one percent of width and height, set in init; a 400-pixel height gives dy 4.
	 */
	private float dx;
	private float dy;
	
	/**
	 * Screen y of each curve point, already converted from its parameter value; y grows downward,
	 * so value 0 maps to height and 100 maps to 0.
	 */
	private float postion1;
	private float postion2;
	private float postion3;
	private float postion4;
	private float postion5;
	
	private Paint paint = new Paint();
    private Paint linePaint;
    private Paint gridPaint;
    
    //============================================================================================//
	// init
	//============================================================================================//
	public CurveView(Context context, AttributeSet attrs) 
	{		
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(3);
		
		linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2);                                        
        linePaint.setTextSize(20);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        
        //Paint(int flags)创建一个新画笔，其中flags组合了位标志集，影响画笔的渲染方式   
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);    
        //如果画笔的样式已经轮廓样式了，用它画的矩形边框是粗一点的矩形边框或椭圆形边框等 
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.BLACK);
        gridPaint.setStrokeWidth(1);				//线宽                             
        gridPaint.setTextSize(30);                  //文字大小
        
        gridPaint.setStrokeWidth(1);				//线宽
        /*
         * DashPathEffect构造函数有两个参数intervals和phase。intervals是float[]类型，
         * 长度必须大于等于2。偶数索引表示显示的长度，奇数索引表示隐藏的长度。
         * 例如[2,3,4,5]表示第一段显示长度为2，第二段隐藏长度为3，第三段显示长度为4，第四段隐藏长度为5，然后第一段显示长度为2，以此循环下去。
         * phase表示起始偏移量，假如intervals是[2,3,4,5]，phase等于1的话，
         * 第一段显示长度就表示为1（2-phase= 2-1 =1），然后第二段隐藏长度为3……    
         */
        PathEffect effects1 = new DashPathEffect(new float[] {1, 4, 7, 8}, 1);  
        // With the intervals above, one dash cycle spans 1+4+7+8 = 20 pixels, and phase 1 starts
        // it one pixel into the first dash.
        gridPaint.setPathEffect(effects1);                   
    
	}
	
	/**
	 * Called only from the first onDraw, after layout has set the size; later draws reuse these
	 * values.
	 */
	private void init()
	{
		this.initFlag= true;
		
		this.width = this.getWidth();
		this.height = this.getHeight();
		this.dx = this.width/100.0f;
		this.dy = this.height/100.0f;
		
	}
    
    @Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);	
		// Positions load here only on the first draw because height and dy are 0 until init runs.
		// Later draws keep whatever a refresh method last stored.
		if(initFlag==false)
		{
			init();
			ParamDatas para = A13.getParameter();
			int name = Param.Postion1.Idx;
			float value = para.get(name);
			// Flips the value axis: with height 400 and dy 4, a value of 25 gives y = 400 - 100 =
			// 300.
			this.postion1 = this.height-this.dy*value;
			
			name = Param.Postion2.Idx;
			value = para.get(name);
			this.postion2 = this.height-this.dy*value;
			
			name = Param.Postion3.Idx;
			value = para.get(name);
			this.postion3 = this.height-this.dy*value;
			
			name = Param.Postion4.Idx;
			value = para.get(name);
			this.postion4 = this.height-this.dy*value;
			
			name = Param.Postion5.Idx;
			value = para.get(name);
			this.postion5 = this.height-this.dy*value;
		}
		
		Path path = new Path();				
		
		// Fills the whole view with the cyanine color; the reset paint uses the default fill
		// style.
		paint.reset();	
		paint.setColor(getResources().getColor(R.color.cyanine));
		path.lineTo(0, 0);
        path.lineTo(this.width, 0);
        path.lineTo(this.width, this.height);
        path.lineTo(0, this.height);
        canvas.drawPath(path, paint);
        path.reset();
        
        paint.reset();				
		// Fills the polygon from the top edge down to the curve in white, leaving only the area
		// under the curve in cyanine.
		paint.setColor((Color.WHITE));
		path.lineTo(0, 0);
        path.lineTo(this.width, 0);
		path.lineTo(this.width, this.postion5);	
		path.lineTo(this.dx*75, this.postion4);	
		path.lineTo(this.dx*50, this.postion3);
		path.lineTo(this.dx*25, this.postion2);
		path.lineTo(0, this.postion1);
        canvas.drawPath(path, paint);
        path.reset();
        
        //drawGridLine
        paint.reset();
        
        // Dashed guide lines at 25, 50 and 75 percent of height, then of width; the vertical ones
        // line up with the inner points.
        path.moveTo(0, this.height-this.dy*25);
		path.lineTo(this.width, this.height-this.dy*25);
        canvas.drawPath(path, gridPaint);    
        
        path.moveTo(0, this.height-this.dy*50);
		path.lineTo(this.width, this.height-this.dy*50);
        canvas.drawPath(path, gridPaint);		//横向棋盘格线 
        
        path.moveTo(0, this.height-this.dy*75);
		path.lineTo(this.width, this.height-this.dy*75);
        canvas.drawPath(path, gridPaint);
                
        path.moveTo(this.dx*25, 0);
		path.lineTo(this.dx*25, this.height);
        canvas.drawPath(path, gridPaint);
        
        path.moveTo(this.dx*50, 0);
		path.lineTo(this.dx*50, this.height);
        canvas.drawPath(path, gridPaint);		//纵向棋盘格线
        
        path.moveTo(this.dx*75, 0);
		path.lineTo(this.dx*75, this.height);
        canvas.drawPath(path, gridPaint);
              
        // Curve segments use the paint reset above, so they are default black with zero stroke
        // width, which draws a one-pixel hairline.
        canvas.drawLine(0, this.postion1, this.dx*25, this.postion2, paint);
        canvas.drawLine(this.dx*25, this.postion2, this.dx*50, this.postion3, paint);
        canvas.drawLine(this.dx*50, this.postion3, this.dx*75, this.postion4, paint);
        canvas.drawLine(this.dx*75, this.postion4, this.width, this.postion5, paint);
		
        
        //draw boundary
        paint.reset();
        paint.setStrokeWidth(2);
        canvas.drawLine(0, 0, this.width, 0, paint);				//上
        canvas.drawLine(0, 0, 0, this.height, paint);				//左
        canvas.drawLine(this.width, 0, this.width, this.height, paint);		//右
        canvas.drawLine(0, this.height, this.width, this.height, paint);	//下	              
        
	}

	/**
	 * Reloads Postion1 to Postion5 and calls postInvalidate, which may be called from a non-UI
	 * thread. It uses height and dy from init, so before the first draw every position comes out
	 * 0, and that first draw then reloads this same set.
	 */
	public void refreshPitView()
	{
		ParamDatas para = A13.getParameter();
		int name = Param.Postion1.Idx;
		float value = para.get(name);
		this.postion1 = this.height-this.dy*value;
		
		name = Param.Postion2.Idx;
		value = para.get(name);
		this.postion2 = this.height-this.dy*value;
		
		name = Param.Postion3.Idx;
		value = para.get(name);
		this.postion3 = this.height-this.dy*value;
		
		name = Param.Postion4.Idx;
		value = para.get(name);
		this.postion4 = this.height-this.dy*value;
		
		name = Param.Postion5.Idx;
		value = para.get(name);
		this.postion5 = this.height-this.dy*value;		
		
		this.postInvalidate();		
	}
	
	/**
	 * Same conversion as refreshPitView but from Pit_Idle1_1 to Pit_Idle1_5; onDraw keeps these
	 * until another refresh replaces them.
	 */
	public void refreshPitIdle1View()
	{
		ParamDatas para = A13.getParameter();
		int name = Param.Pit_Idle1_1.Idx;
		float value = para.get(name);
		this.postion1 = this.height-this.dy*value;
		
		name = Param.Pit_Idle1_2.Idx;
		value = para.get(name);
		this.postion2 = this.height-this.dy*value;
		
		name = Param.Pit_Idle1_3.Idx;
		value = para.get(name);
		this.postion3 = this.height-this.dy*value;
		
		name = Param.Pit_Idle1_4.Idx;
		value = para.get(name);
		this.postion4 = this.height-this.dy*value;
		
		name = Param.Pit_Idle1_5.Idx;
		value = para.get(name);
		this.postion5 = this.height-this.dy*value;		
		
		this.postInvalidate();		
	}
	
	/**
	 * Loads the Pit_Idle2_1 to Pit_Idle2_5 set the same way and schedules a redraw.
	 */
	public void refreshPitIdle2View()
	{
		ParamDatas para = A13.getParameter();
		int name = Param.Pit_Idle2_1.Idx;
		float value = para.get(name);
		this.postion1 = this.height-this.dy*value;
		
		name = Param.Pit_Idle2_2.Idx;
		value = para.get(name);
		this.postion2 = this.height-this.dy*value;
		
		name = Param.Pit_Idle2_3.Idx;
		value = para.get(name);
		this.postion3 = this.height-this.dy*value;
		
		name = Param.Pit_Idle2_4.Idx;
		value = para.get(name);
		this.postion4 = this.height-this.dy*value;
		
		name = Param.Pit_Idle2_5.Idx;
		value = para.get(name);
		this.postion5 = this.height-this.dy*value;		
		
		this.postInvalidate();		
	}
}
