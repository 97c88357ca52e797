package nl.teltevex.topogps.mapviewmanager;

import android.content.Context;
import android.os.Build;
import android.view.ViewGroup.LayoutParams;

import be.rdzl.topo.gps.R;

import java.util.Locale;

import nl.teltevex.topogps.layouts.AlignableLayout;
import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.mapaddons.MapLabel;
import nl.teltevex.topogps.mapaddons.MapScale;
import nl.teltevex.topogps.mapaddons.NorthArrow;
import nl.teltevex.topogps.mapaddons.TopoButtonListener;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerProjectionParameters;
import nl.teltevex.topogps.misc.PointsPixels;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.tools.IntTools;

public class MapViewAddOns {
	/**
	 * Extra insets in pixels added to each overlay's anchor distance; they are changed only
	 * through setOffsets, which then relayouts.
	 */
	private int topOffsetInPixels = 0;
	private int bottomOffsetInPixels = 0;
	private int leftOffsetInPixels = 0;
	private int rightOffsetInPixels = 0;
	/**
	 * Fixed 4-point side margins, assigned in the constructor and added to the left or right
	 * offset of every overlay.
	 */
	private int leftMarginInPixels = 0;
	private int rightMarginInPixels = 0;
	private final String cacheTitle;
	private final String mapTitle;
	private final NorthArrow northArrow;
	private final MapLabel copyrightLabel;
	private final MapLabel cacheLabel;
	private final MapScale mapScale;
	private final PointsPixels pointsPixels;
	private final float pixelDensity;
	private final FixedLayout container;

	public MapViewAddOns(Context context, FixedLayout container, float pixelDensity, FormatSystemOfMeasurement formatSystemOfMeasurement) {
		cacheTitle=context.getResources().getString(R.string.cacheButton_cache);
		mapTitle=context.getResources().getString(R.string.mapCopyright_map);
		northArrow = new NorthArrow(context, pixelDensity);
		copyrightLabel = new MapLabel(context, pixelDensity, AlignableLayout.AlignableLayoutType.BOTTOM);
		cacheLabel = new MapLabel(context, pixelDensity, AlignableLayout.AlignableLayoutType.TOP);
		MapLayerProjectionParameters projectionParameters = new MapLayerProjectionParameters(ProjectionID.WGS84,0,0,1);
		mapScale = new MapScale(context, formatSystemOfMeasurement, projectionParameters, pixelDensity);
		pointsPixels = new PointsPixels(pixelDensity);
		cacheLabel.setAdditionalHeight(pointsPixels.pixels(10));
		copyrightLabel.setAdditionalHeight(pointsPixels.pixels(10));

		this.pixelDensity = pixelDensity;
		this.container=container;
		this.leftMarginInPixels =pointsPixels.pixels(4);
		this.rightMarginInPixels=pointsPixels.pixels(4);
		// Children added later are drawn above earlier ones, so this order is the initial stacking
		// until bringToFront reorders them.
		container.addView(cacheLabel);
		container.addView(northArrow);
		container.addView(copyrightLabel);
		container.addView(mapScale);
		// Runs last because it reads the margins assigned above; without it the views would keep
		// no anchored params.
		updateLayout();
	}
	public void setOffsets(int leftOffsetInPixels, int rightOffsetInPixels, int topOffsetInPixels, int bottomOffsetInPixels){
		this.leftOffsetInPixels=leftOffsetInPixels;
		this.rightOffsetInPixels=rightOffsetInPixels;
		this.topOffsetInPixels=topOffsetInPixels;
		this.bottomOffsetInPixels=bottomOffsetInPixels;
		updateLayout();
	}
	public void updateLayout(){
		//mapScale
		int mapScaleMinimalHeight= pointsPixels.pixels(14);
		// The scale bar is anchored bottom right, with the right offset plus margin as its
		// distance from the right edge and the bottom offset as its distance from the bottom.
		FixedLayout.LayoutParams scaleParams= FixedLayout.LayoutParams.createAnchorRightBottom(LayoutParams.MATCH_PARENT, mapScaleMinimalHeight, rightOffsetInPixels+rightMarginInPixels, bottomOffsetInPixels);
		scaleParams.widthScale=0.5f;
		scaleParams.widthOffset= pointsPixels.pixels(6);
		mapScale.setLayoutParams(scaleParams);
		//label
		FixedLayout.LayoutParams copyrightParams=FixedLayout.LayoutParams.createAnchorLeftBottom(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, leftOffsetInPixels+leftMarginInPixels, bottomOffsetInPixels);
		// Both bottom views use widthScale 0.5, with width offsets of 10 points here and 6 points
		// for the scale.
		copyrightParams.widthScale=0.5f;
		copyrightParams.widthOffset= pointsPixels.pixels(10);
		copyrightLabel.setLayoutParams(copyrightParams);
		copyrightLabel.setButtonType(11);
		//northArrow
		final int topMarginInPixels=pointsPixels.pixels(2);
		final int size= pointsPixels.pixels(40);
		// The arrow's top sits 20 points below the cache label's top (top offset plus 2-point
		// margin), so it lands under that label in the same left column.
		FixedLayout.LayoutParams northArrowParams=FixedLayout.LayoutParams.createAnchorLeftTop(size, size, leftOffsetInPixels+leftMarginInPixels, topOffsetInPixels+ pointsPixels.pixels(20)+topMarginInPixels);
		northArrow.setLayoutParams(northArrowParams);
		// The pivot is the centre of the size-by-size square, so rotation turns the arrow about
		// its middle; an 80-pixel square gives pivot 40,40, and integer division drops the half
		// pixel for odd sizes.
		northArrow.setPivotX(size/2);
		northArrow.setPivotY(  size/2);
		//label
		FixedLayout.LayoutParams cacheParams= new FixedLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, leftOffsetInPixels+leftMarginInPixels, topOffsetInPixels+topMarginInPixels);
		cacheLabel.setLayoutParams(cacheParams);
		cacheLabel.setButtonType(10);
	}



	/**
	 * Each bringChildToFront moves that child to the top of the stack, so after these four calls
	 * the cache label is topmost and all four sit above the container's other children.
	 */
	public void bringToFront(){
		container.bringChildToFront(northArrow);
		container.bringChildToFront(copyrightLabel);
		container.bringChildToFront(mapScale);
		container.bringChildToFront(cacheLabel);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			// older versions need an explicit relayout after reordering children
			container.requestLayout();
		}
	}


	/**
	 * Prefixes the provider text with the localized map title and a colon.
	 */
	public void setMapCopyright(String providerString){

		copyrightLabel.setText(mapTitle+": "+providerString);
	}
	/**
	 * A null fraction means unknown progress and shows "..." in place of a number. Otherwise the
	 * fraction is rounded to a percentage and clamped: 0.456 gives 46, 1.2 gives 120 clamped to
	 * 100, and negatives become 0. Locale.US fixes the digit format, and "%%" prints a literal
	 * percent sign.
	 */
	public void setCachePercentage(Float fractionDone){
		if (fractionDone!=null){
			int cachePercentage=Math.round(fractionDone*100f);
			cachePercentage= IntTools.bound(cachePercentage,0,100);
			cacheLabel.setText(String.format(Locale.US,"%s: %d %% ",cacheTitle,cachePercentage));
		} else cacheLabel.setText(String.format(Locale.US, "%s: ... %% ",cacheTitle));
	}
	public MapScale getMapScale(){return mapScale;}
	public NorthArrow getNorthArrow() { return northArrow; }
	public MapLabel getCacheLabel() {return cacheLabel;}
	public MapLabel getCopyrightLabel() {return copyrightLabel;}
	/**
	 * Only the two labels receive the listener; the arrow and the scale are not wired to it.
	 */
	public void setTopoButtonListener(TopoButtonListener topoButtonListener){
		copyrightLabel.setTopoButtonListener(topoButtonListener);
		cacheLabel.setTopoButtonListener(topoButtonListener);
	}
}
