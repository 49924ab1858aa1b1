package calremex;

import java.awt.AWTEventMulticaster;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ImageObserver;
import java.io.Serializable;

//The layers repository and layers storage class

public class Layers_Repository implements Serializable
{

 /**
  * Slots 0 to LayersCount-1 hold layers and the rest are null. Index 0 is the bottom layer and is
  * painted first.
  */
 public Layer[] Layers; //Array to store layers
 public int LayersCount; //The actual layers count
 public int ImageWidth;
 public int ImageHeight;
 public Color Background;
 public int SelectedLayer; //Index of selected layer
 /**
  * This field is not serialized, so a deserialized repository notifies nobody until listeners are
  * added again.
  */
 protected transient ActionListener ChangeSelectedLayerListener;
 //Event change selected layer
 public float ImageZoom;


 //default constructor
 public Layers_Repository()
 {
  try
  {
   // This constructor leaves Layers null and every size zero, so layers can only be added after
   // using the sized constructor.
   jbInit();
  }
  catch(Exception ex)
  {
   ex.printStackTrace();
  }
 }

 //Constructor for set layers size,image dimensions
 public Layers_Repository(int LayersNum,int Width,int Height)
 {
  Layers=new Layer[LayersNum];
  LayersCount=0;
  ImageHeight=Height;
  ImageWidth=Width;
  Background=new Color(0,0,0,0); //Transparent background
  SetSelectedLayer(-1); //no selected layer
  ImageZoom=1; //initial image zoom
 }

 //Paint all layers and selection
 //Scale - Zoom scale
 //DrawSelection - boolean flag for draw selection
 //DrawTransGround - boolean flag for draw transparence icon
 public void PaintAll(Graphics G,ImageObserver IOS,float Scale,boolean DrawSelection,boolean DrawTransGround)
 {
  // Drawing goes to a copy so the scale and strokes set here stay out of the caller's Graphics.
  Graphics2D G2=(Graphics2D)G.create();
  //Scaling for zoom
  G2.scale(Scale,Scale);

  if(DrawTransGround)
  {
   //draw transparency checkerboard
   int SquareSize=10;
   // Integer division together with the <= loops adds one partial square per axis. Width 105 gives
   // columns 0 to 10, and the last one covers 100 to 110.
   int SquareCountX=ImageWidth/SquareSize;
   int SquareCountY=ImageHeight/SquareSize;
   G2.setColor(Color.white);
   G2.fillRect(0,0,ImageWidth,ImageHeight); //white background
   G2.setColor(new Color(230,230,230));
   for(int i=0;i<=SquareCountX;i++)
    for(int j=0;j<=SquareCountY;j++)
    {
     if( ((i%2==0)&&(j%2==1)) || ((i%2==1)&&(j%2==0)) )
      G2.fillRect(i*SquareSize,j*SquareSize,SquareSize,SquareSize);
    }
  }

  // This is drawn over the checkerboard, and the default transparent colour leaves it visible.
  // Layers are then painted from index 0 up at scale 1, since G2 is already scaled.
  G2.setColor(Background);
  G2.fillRect(0,0,ImageWidth,ImageHeight); //background


  //paint all layers
  for(int i=0;i<=LayersCount-1;i++)
   if(Layers[i].EditingText == false)
    Layers[i].PaintLayer(G2,IOS,1);

  //Paint selection
  if((SelectedLayer!=-1)&&DrawSelection)
  {
   // SelectedLayer must index a filled slot here.
   int x1=Layers[SelectedLayer].LayersX;
   int y1=Layers[SelectedLayer].LayersY;
   DrawExternalFrame(x1,y1,G2);
  }
  G2.dispose();
 }

 //graphics class, [x1,y1] point - topleft coordinates
 public void DrawExternalFrame(int x1,int y1,Graphics2D G2)
 {

  int Width=Layers[SelectedLayer].Width;
  int Height=Layers[SelectedLayer].Height;

  // With x1 10 and Width 50 the frame covers 10 to 59, the left handles 7 to 12 and the right
  // handles 57 to 62.
  int x2=x1+Width-2;
  int y2=y1+Height-2;

  //DRAWING borders
  G2.setStroke(new BasicStroke(1,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER,1f,new float[]{0f,2f},1f));
  G2.setColor(Color.black);
  G2.drawRect(x1,y1,Width-1,Height-1);
  //if not editing text - draw control points
  if(Layers[SelectedLayer].EditingText == false)
  {
   //control rect size
   int CASize=5;
   int Spacing=3; //selectors spacing from rect
   G2.setStroke(new BasicStroke(1,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER,1f,new float[]{1f,1f},1f));

   //DRAWING selectors
   //left top corner
   G2.setPaint(Color.white);
   G2.fillRect(x1-Spacing,y1-Spacing,CASize,CASize);
   G2.setPaint(Color.black);
   G2.drawRect(x1-Spacing,y1-Spacing,CASize,CASize);
   //right top corner
   G2.setPaint(Color.white);
   G2.fillRect(x2-(CASize-Spacing)+1,y1-Spacing,CASize,CASize);
   G2.setPaint(Color.black);
   G2.drawRect(x2-(CASize-Spacing)+1,y1-Spacing,CASize,CASize);
   //right bottom corner
   G2.setPaint(Color.white);
   G2.fillRect(x2-(CASize-Spacing)+1,y2-(CASize-Spacing)+1,CASize,CASize);
   G2.setPaint(Color.black);
   G2.drawRect(x2-(CASize-Spacing)+1,y2-(CASize-Spacing)+1,CASize,CASize);
   //left bottom corner
   G2.setPaint(Color.white);
   G2.fillRect(x1-Spacing,y2-(CASize-Spacing)+1,CASize,CASize);
   G2.setPaint(Color.black);
   G2.drawRect(x1-Spacing,y2-(CASize-Spacing)+1,CASize,CASize);
   //Marks
    int X2=(Width)/2+CASize/2;
    int Y2=(Height)/2+CASize/2;
    //top
    G2.setPaint(Color.white);
    G2.fillRect((x1+X2)-Spacing,y1-Spacing,CASize,CASize);
    G2.setPaint(Color.black);
    G2.drawRect((x1+X2)-Spacing,y1-Spacing,CASize,CASize);
    //right
    G2.setPaint(Color.white);
    G2.fillRect(x2-(CASize-Spacing)+1,(y1+Y2)-Spacing,CASize,CASize);
    G2.setPaint(Color.black);
    G2.drawRect(x2-(CASize-Spacing)+1,(y1+Y2)-Spacing,CASize,CASize);
    //bottom
    G2.setPaint(Color.white);
    G2.fillRect((x1+X2)-Spacing,y2-(CASize-Spacing)+1,CASize,CASize);
    G2.setPaint(Color.black);
    G2.drawRect((x1+X2)-Spacing,y2-(CASize-Spacing)+1,CASize,CASize);
    //left
    G2.setPaint(Color.white);
    G2.fillRect(x1-Spacing,(y1+Y2)-Spacing,CASize,CASize);
    G2.setPaint(Color.black);
    G2.drawRect(x1-Spacing,(y1+Y2)-Spacing,CASize,CASize);
  }
 }

 //Add image layer
 public void AddLayer(Image LayerImage,int x,int y,String Title)
 {
  // This throws ArrayIndexOutOfBoundsException once LayersCount reaches the array length. Unlike
  // the text and shape adders, it leaves the selection alone.
  Layers[LayersCount++] = new Layer(LayerImage,x,y,Title);
 }
 
 //Add image layer with enabled flag
 public void AddLayer(Image LayerImage,int x,int y,String Title, boolean enabled)
 {
	  Layers[LayersCount++] = new Layer(LayerImage,x,y,Title, enabled);
	 }

 public void AddTextLayer(JLayerTextPane LayerTextPane,int x,int y,String Title)
 {
  Layers[LayersCount++] = new Layer(LayerTextPane,x,y,Title);
  SetSelectedLayer(LayersCount-1);

 }

 
 public void AddScaledTextLayer(ScaledTextPane scaledTextPane,int x,int y,String Title)
 {
  Layers[LayersCount++] = new Layer(scaledTextPane,x,y,Title);
  SetSelectedLayer(LayersCount-1);

 }

 //Add graphics shape layer
 public void AddShapeLayer(int ShapeType,int x,int y,int ShapeWidth,int ShapeHeight,int LineType,int lineWidth,Color LineColor,
                           Color FillColor,int DashType,int CornerRadius,boolean Fillshape,String Title)
 {
  Layers[LayersCount++] = new Layer(ShapeType,x,y,ShapeWidth,ShapeHeight,LineType,lineWidth,LineColor,FillColor,DashType,
                                    CornerRadius,Fillshape,Title);
  SetSelectedLayer(LayersCount-1);
 }

 //Return How Many Layers
 public int GetLayersCount()
 {
  return LayersCount;
 }

 //GetTitles: Return Layers Titles In Descending Order (Top to Bottom)
 public String[] GetTitles()
 {
  // The order is reversed so the topmost layer comes first; with three layers Titles[0] is
  // Layers[2].
  String[] Titles = new String[LayersCount];
  for(int i=0;i<=LayersCount - 1;i++)
   Titles[LayersCount - 1 - i] = Layers[i].GetTitle();
  return Titles;
 }

 //Raise layer to top
 public void MoveToFront(int Index)
 {
  int currentIndex = Index;

  if(Index >= 0 && Index <= LayersCount)
  {
   // Each MoveUp selects the layer it lifted, so the selection follows the layer to the top.
   for(; currentIndex < LayersCount; currentIndex++)
    MoveUp(currentIndex);

   if(currentIndex >= 0 && currentIndex < LayersCount)
    SetSelectedLayer(currentIndex);
  }
 }

 //Put layer on bottom
 public void MoveToBack(int Index)
 {
  int currentIndex = Index;

  // This test is equivalent to 0 <= Index < LayersCount. The loop ends at 0, so index 0 is
  // selected, or nothing if that layer is disabled.
  if(!(Index < 0 || Index > LayersCount || LayersCount <= Index))
  {
	  for(; currentIndex > 0; currentIndex--)
	   MoveDown(currentIndex);
	
	  if(currentIndex >= 0 && currentIndex < LayersCount)
	   SetSelectedLayer(currentIndex);
  }
 }

 //MoveUp: Make Layer Higher
 public void MoveUp(int Index)
 {
  Layer tmp;

  // The layer swaps with its neighbour above, and the selection moves with it or is cleared if
  // that layer is disabled.
  if(LayersCount > 1 && Index < LayersCount - 1 && Index >= 0)
  {
   tmp = Layers[Index];
   Layers[Index] = Layers[Index + 1];
   Layers[Index + 1] = tmp;
   //Recompute selected layer if found
   SetSelectedLayer(Index + 1);
  }
 }

 //MoveDown: Make Layer Lower
 public int MoveDown(int Index)
 {
  Layer tmp;

  // The method returns Index - 1 whether or not a swap took place.
  if(LayersCount > 1 && (Index > 0 && Index <= LayersCount-1))
  {
   tmp = Layers[Index];
   Layers[Index] = Layers[Index - 1];
   Layers[Index - 1] = tmp;
   //Recompute selected layer if found
   SetSelectedLayer(Index - 1);
  }
  //Return Nomalized Index
  return Index - 1;
 }

 //Delete Layer
 public void Delete(int Index)
 {
  int nextEnabledLayer = -1;
  // A lone layer is handled on its own because the search below starts at LayersCount-1, which
  // would be -1 once the count reaches zero.
  if(LayersCount == 1 && Index == 0)
  {
	  Layers[0] = null;
	  LayersCount = 0;
	  SetSelectedLayer(-1);
  }
  else if(LayersCount > 1 && Index >= 0 && Index <= LayersCount - 1)
  {

   // Later layers shift down one slot and the last slot is nulled, so only slots below LayersCount
   // stay filled.
   for(int i = Index;i <= LayersCount - 2; i++)
    Layers[i] = Layers[i + 1];

   Layers[LayersCount - 1] = null;
   LayersCount--;

   // This finds the topmost enabled layer, or -1 if none is enabled. It is used only when the
   // deleted layer was on top; otherwise Index now holds the layer that sat above it.
   nextEnabledLayer = LayersCount-1;
   while(!(Layers[nextEnabledLayer].Enabled)  && nextEnabledLayer > 0)
   {
	   nextEnabledLayer--;
   }
   
   if(nextEnabledLayer == 0 && !(Layers[nextEnabledLayer].Enabled))
   {
	   nextEnabledLayer = -1;
   }

   //Recompute selected layer
   if(Index == LayersCount)
   	SetSelectedLayer(nextEnabledLayer);
   else
   	SetSelectedLayer(Index);
  }
 }

 //Delete All Layers
 public void DeleteAll()
 {
  // from the top down, so that no layer shifts past the loop
  for(int i=LayersCount-1;i>=0;i--)
   Delete(i);
  LayersCount=0;
  ImageWidth=100;
  ImageHeight=100;
  SetSelectedLayer(-1);
  Background=new Color(0,0,0,0);
 }

 //Crop All Layers
 public void CropAll(Rectangle CropRect)
 {
	boolean layerSkipped = false;
	
  for(int i=0;i<=LayersCount-1;i++)
  {
	if(Layers[i].Enabled)
	{
		// A layer that CropLayer rejects is deleted, and i-- makes the loop look again at the
		// layer that shifted into slot i.
		if(!Layers[i].CropLayer(CropRect))
			Delete(i--);
	}
	else
	{
		layerSkipped = true;
	}
  }
  
  // If any disabled layer was left uncropped, the image keeps its old size.
  if(!layerSkipped)
  {
	  //change image dimensions
	  ImageWidth = (int)CropRect.getWidth();
	  ImageHeight = (int)CropRect.getHeight();
  }
 }

 //Resize All Layers
 public void ResizeAll(double ScaleX,double ScaleY,int InterpolationType)
 {
  // Only the layers change here; ImageWidth and ImageHeight are left as they are.
  for(int i=0;i<=LayersCount-1;i++)
   //Do not change points during the resize canvas. will be changed all together later!
   Layers[i].Resize(ScaleX,ScaleY,InterpolationType,false);
 }

 //Rotate all layers by the given angle and direction
 public void RotateAll(int RotateAngle,int RotateDirection)
 {
  //Compute new dimensions
  double Alfa;
  // Right uses the angle as given; any other value negates it.
  if(RotateDirection == Layer.ROTATE_RIGHT)
   Alfa = Math.toRadians(RotateAngle);
  else Alfa = Math.toRadians(-RotateAngle);
  // This is the bounding box of the rotated canvas, truncated to int. For 100x50 at 90 degrees it
  // becomes 50x100, and 100x100 at 45 degrees gives 141x141.
  int NewImageWidth = (int) ( Math.abs(ImageHeight*Math.sin(Alfa)) + Math.abs(ImageWidth*Math.cos(Alfa)) );
  int NewImageHeight = (int) ( Math.abs(ImageHeight*Math.cos(Alfa)) + Math.abs(ImageWidth*Math.sin(Alfa)) );

  for(int i = 0; i <= LayersCount-1; i++)
  {
   // Each layer receives the old size, so ImageWidth and ImageHeight must change only after this
   // loop.
   Layers[i].RotateIntoCanvas(RotateAngle,RotateDirection,ImageWidth,ImageHeight,NewImageWidth,NewImageHeight);
  }

  //New dimensions
  ImageWidth = NewImageWidth;
  ImageHeight = NewImageHeight;
 }

 //ResizeCanvas: Resize Image Canvas
 public void ResizeCanvas(int NewCanvasWidth,int NewCanvasHeight,int ChangeX,int ChangeY)
 {
  Point OldPoint,NewPoint;

  // Every layer shifts by (ChangeX, ChangeY). The new size is only recorded, and no layer is
  // cropped.
  for(int i=0;i<=LayersCount-1;i++)
  {
   OldPoint = Layers[i].GetPoint();
   NewPoint = new Point((int)OldPoint.getX() + ChangeX, (int)OldPoint.getY() + ChangeY);
   Layers[i].SetPoint(NewPoint);
  }

  //change image dimensions
  ImageHeight = NewCanvasHeight;
  ImageWidth = NewCanvasWidth;
 }
 
 //FitCanvas: Fit Image Canvas To The Bounds Of All Layers
 public void FitCanvas()
 {
  if(LayersCount > 0)
  {

	  int MaxX=Integer.MIN_VALUE,MinX=Integer.MAX_VALUE,MaxY=Integer.MIN_VALUE,MinY=Integer.MAX_VALUE;

	  for(int i=0;i<=LayersCount-1;i++)
	  {
	   // Right and bottom edges are inclusive. A single layer at (-5,10) sized 20x30 gives a 20x30
	   // canvas and moves the layer to (0,0).
	   if(MaxX < (Layers[i].GetPoint().getX() + Layers[i].Width-1f))
	    MaxX = ((int)Layers[i].GetPoint().getX() + Layers[i].Width-1);
	   if(MaxY < (Layers[i].GetPoint().getY() + Layers[i].Height-1f))
	    MaxY = ((int)Layers[i].GetPoint().getY() + Layers[i].Height-1);
	
	   if(MinX > Layers[i].GetPoint().getX())
	    MinX = ((int)Layers[i].GetPoint().getX());
	   if(MinY > Layers[i].GetPoint().getY())
	    MinY = ((int)Layers[i].GetPoint().getY());
	  }
	  
	  ResizeCanvas(MaxX - MinX+1,MaxY - MinY+1,-MinX, -MinY);
  }
 }

 //Height Setter
 public void SetImageHeight(int Height)
 {
  ImageHeight = Height;
 }

 //Width Setter
 public void SetImageWidth(int Width)
 {
  ImageWidth = Width;
 }

  //Height Getter
 public int GetImageHeight()
 {
  return ImageHeight;
 }

 //Width Getter
 public int GetImageWidth()
 {
  return ImageWidth;
 }

 //Return Index Of Selected Layer
 public int GetSelectedLayer()
 {
  return SelectedLayer;
 }

 //Select Layer
 public void SetSelectedLayer(int selectedLayer)
 {
	 // A non-negative index must be below LayersCount, since later slots are null. Choosing a
	 // disabled layer clears the selection, and the event fires on every call, even when nothing
	 // changed.
	 if(selectedLayer >= 0)
	 {
		 if(Layers[selectedLayer].Enabled)
		 {
			 this.SelectedLayer = selectedLayer;
			 ChangeSelectedLayer(); 
		 }
		 else
		 {
			 this.SelectedLayer = -1;
			 ChangeSelectedLayer(); 
		 }
	 }
	 //else no selection
	 else
	 {
		 this.SelectedLayer = selectedLayer;
		 ChangeSelectedLayer();
	 }
 }

 public void setBackground(Color background)
 {
  Background=background;
 }

 private void ChangeSelectedLayer()
 {
  // Listeners run synchronously on the calling thread, with id 2000 and command "Change".
  if(ChangeSelectedLayerListener!=null )
   ChangeSelectedLayerListener.actionPerformed(new ActionEvent
    (this, 2000, "Change"));
 }

 public void addChangeSelectedLayerActionListener(ActionListener listener)
 {
  ChangeSelectedLayerListener=AWTEventMulticaster.add(ChangeSelectedLayerListener, listener);
 }

 public void removeChangeSelectedLayerActionListener(ActionListener listener)
 {
  ChangeSelectedLayerListener=AWTEventMulticaster.remove(ChangeSelectedLayerListener, listener);
 }


 private void jbInit() throws Exception
 {
 }
}
