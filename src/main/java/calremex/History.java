package calremex;

import java.awt.Color;
import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyledDocument;

/**
 * Undo and redo store for edits, held in a fixed array of State slots. Slot 0 always holds a full
 * snapshot once Clear has run. Index is the last applied slot, and MaxRedoIndex is the last slot
 * Redo may reach.
 */
public class History {

   
   // Edit History storage
   State States[];

   int Index;            // Current Edit State Index

   int MaxIndex;         // Highest index in States

   int MaxRedoIndex;     // Last state index reachable by Redo

   Main_Panel MainPanel;

   /* Keeps up to "number" edit states for undo and redo. */
   public History(int number,Main_Panel MainPanel,Layers_Repository Layers) {
     this.MainPanel = MainPanel;
     // For example, number = 20 gives slots 0 through 19, so Index can never go past 19.
     MaxIndex = number - 1;
     States   = new State[number];
     Clear(Layers);
   }
   
   // When the history is full, drops the oldest state and shifts the rest down one slot.
   public void Reindex() {
       // Only runs when the array is full. Slot 1 is merged into the snapshot in slot 0, so the
       // oldest undo step is lost and a full snapshot still sits at slot 0.
       if (Index == MaxIndex)  {
           // Index is set to 0 so that Redo replays slot 1 onto a copy of the slot 0 snapshot.
           // Redo only does this if MaxRedoIndex is above 0.
           Index = 0;
           // A full snapshot in slot 1 is kept as it is, with its text panes; any other slot is
           // replayed onto slot 0's snapshot and takes its text panes.
           if (States[1].OperationType != State.SAVE_ALL)
           {
             States[1].Panes  = States[0].Panes;
             States[1].Styles = States[0].Styles;
             // A style slot is replayed on the pane of a text still on screen: the snapshot takes
             // the recorded style, and the pane then gets its own back.
             AttributeSet Live = null;
             if (States[1].OperationType == State.SAVE_TEXTPARAM)
             {
               Live = States[1].NewLayer.scaledTextPane.getStyledDocument().getParagraphElement(0).getAttributes().copyAttributes();
               States[1].Panes[States[1].LayersIndex]  = States[1].NewLayer.scaledTextPane;
               States[1].Styles[States[1].LayersIndex] = States[1].set;
             }
           States[1].NewLayers = Redo(States[0].NewLayers);
             if (Live != null)
               States[1].NewLayer.scaledTextPane.getStyledDocument().setParagraphAttributes(0, States[1].NewLayer.scaledTextPane.getDocument().getLength(), Live, true);
           }
           States[1].OperationType = State.SAVE_ALL;  // becomes the new full snapshot
           Index = MaxIndex;
           // The rest of the States slide down one index
           for (int i = 1; i <= MaxIndex; i++) {
                States[i-1] = States[i];
           }
           // The top slot gets a fresh State, because its old object now sits one index lower.
           States[MaxIndex] = new State();
           // Index ends at MaxIndex - 1 and the caller then increments it. For example, with
           // MaxIndex 2 and Index 2, the new entry still lands in slot 2.
           Index--;
           MaxRedoIndex = Index;
       }
   }

   // Records a layer move
   public void addMoveLayer(int LayersIndex,Point NewPoint) {
       // Reindex must come before Index++ so Index stays within the array.
       Reindex();
       Index++;
       // The point is copied so later changes to the caller's Point do not alter the record.
       States[Index].OperationType = State.MOVE_LAYER;
       States[Index].NewPoint      = new Point(NewPoint);
       States[Index].LayersIndex   = LayersIndex;
       // Adding an entry discards every redo step after it.
       MaxRedoIndex = Index;
   }

   // Add New Layers to history cache
   public void addNewLayers(Layers_Repository NewLayers) {
     Reindex();
     Index++;

     // A serialization round trip gives a deep copy, so the caller's later edits do not reach the
     // stored state. Everything reachable from the repository must be Serializable. On failure
     // Index has already moved on, but the slot keeps its old contents and MaxRedoIndex is
     // unchanged.
     try
     {
       // Deep copy through serialization
       ByteArrayOutputStream ByteStream = new ByteArrayOutputStream();
       ObjectOutputStream out = new ObjectOutputStream(ByteStream);
       out.writeObject(NewLayers);
       out.close();
       
       byte[] buf = ByteStream.toByteArray();
       ByteStream.close();
       
       // Closing a ByteArrayOutputStream has no effect, so size() still equals buf.length.
       ByteArrayInputStream ByteStream1 = new ByteArrayInputStream(buf, 0, ByteStream.size() );
       ObjectInputStream in = new ObjectInputStream(ByteStream1);

       States[Index].NewLayers = (Layers_Repository)in.readObject();
       States[Index].OperationType = State.SAVE_ALL;
       // The copy has no text panes, so the slot keeps each one with the style it has now.
       States[Index].Panes  = new ScaledTextPane[NewLayers.GetLayersCount()];
       States[Index].Styles = new AttributeSet[NewLayers.GetLayersCount()];
       for (int i = 0; i < NewLayers.GetLayersCount(); i++)
         if (NewLayers.Layers[i].scaledTextPane != null)
         {
           States[Index].Panes[i]  = NewLayers.Layers[i].scaledTextPane;
           States[Index].Styles[i] = States[Index].Panes[i].getStyledDocument().getParagraphElement(0).getAttributes().copyAttributes();
         }
       MaxRedoIndex = Index;
     }
     catch (Exception ioe)
     {
       ioe.printStackTrace();
     }
   }

   /**
    * Applies the paragraph attributes stored in the current slot to the selected layer's document,
    * from offset 1 through the text length, replacing existing attributes. Returns null when there
    * is no selected text layer with a pane.
    */
   public ScaledTextPane undoTextLayer(Layers_Repository Layers) {
   if ((Layers.SelectedLayer != -1) &&
       (Layers.Layers[Layers.SelectedLayer].LayersType == Layer.LAYERTYPE_TEXT) &&
       (Layers.Layers[Layers.SelectedLayer].scaledTextPane != null)) {
       StyledDocument doc = Layers.Layers[Layers.SelectedLayer].scaledTextPane.getStyledDocument();
       doc.setParagraphAttributes(1, 
         Layers.Layers[Layers.SelectedLayer].scaledTextPane.getText().length(),
         States[Index].set, true);

       return Layers.Layers[Layers.SelectedLayer].scaledTextPane;
   }
   return null;
   }

   /**
    * SelectedLayer must be a valid index here, because -1 would index the array. The repository is
    * stored by reference, not copied. Only the first paragraph's attributes are saved, as a copy.
    */
   public void saveTextLayer(Layers_Repository Layers) {
   Reindex();
   Index++;
       States[Index].NewLayers     = Layers;
       States[Index].OperationType = State.SAVE_TEXTPARAM;
       States[Index].LayersIndex   = Layers.SelectedLayer;
       States[Index].NewLayer      = Layers.Layers[Layers.SelectedLayer];
   if (
	 (Layers.Layers[Layers.SelectedLayer].LayersType == Layer.LAYERTYPE_TEXT) &&
	 (Layers.Layers[Layers.SelectedLayer].scaledTextPane != null)) {
             StyledDocument doc = Layers.Layers[Layers.SelectedLayer].scaledTextPane.getStyledDocument();
     AttributeSet save_style = doc.getParagraphElement(0).getAttributes().copyAttributes();
	 States[Index].saveTextState(save_style);
	 // If the selected layer does not qualify, the slot is still typed SAVE_TEXTPARAM, but
	 // MaxRedoIndex is not moved.
	 MaxRedoIndex = Index;					
   }                             
   }
   
   /**
    * SelectedLayer must be a valid index. Only the shape fields are captured, and redo is cut off
    * only when the layer is a shape.
    */
   public void saveShapeLayer(Layers_Repository Layers) {
   Reindex();
   Index++;
   States[Index].NewLayers     = Layers;
   States[Index].OperationType = State.SAVE_SHAPEPARAM;
   States[Index].LayersIndex   = Layers.SelectedLayer;
   if (Layers.Layers[Layers.SelectedLayer].isShape()) {
	   States[Index].saveShapeState(Layers.Layers[Layers.SelectedLayer]);
	   MaxRedoIndex = Index;
   }
   }
   
   /**
    * Walks back from Index - 1 to the nearest checkpoint slot, then replays that slot through
    * Index - 1. For example, with [SAVE_ALL, MOVE, MOVE, MOVE] and Index 3, i stops at 0, Index
    * becomes -1, and the snapshot plus two moves are replayed, leaving Index at 2. When Index is 0
    * nothing is undone. Only a full snapshot stops the walk: style and shape slots are replayed
    * onto the layer they were recorded for, and layer order slots onto the selected layer.
    */
   public Layers_Repository Undo(Layers_Repository Layers) {
       if (Index >= 1) {
       // Index is set to the just current edit state.
         int UndoIndex = Index - 1;
           int i = UndoIndex;
           while (
                  !(States[i].OperationType == State.SAVE_ALL)
                 ) {i--;}
         // ** change index back to the matching Layers State
         Index = i - 1;
         for (int k=i; k<=UndoIndex; k++) Layers = Redo(Layers);

       }

      // The listener is reattached on every return, including when Layers was replaced by a
      // freshly deserialized copy.
      Layers.addChangeSelectedLayerActionListener(MainPanel.ChangeSelectedLayerActionListener);
      return Layers;

   }

   /**
    * Applies the next slot, or does nothing once MaxRedoIndex is reached. SAVE_ALL hands back a
    * new copy each time, so the stored snapshot is never shared with the caller.
    */
   public Layers_Repository Redo(Layers_Repository Layers) {
     if (Index < MaxRedoIndex) {
         Index++;

         switch (States[Index].OperationType)
          {
            case State.SAVE_ALL: try
                                 {
                                   ByteArrayOutputStream ByteStream = new ByteArrayOutputStream();
                                   ObjectOutputStream out = new ObjectOutputStream(ByteStream);
                                   out.writeObject(States[Index].NewLayers);
                                   out.close();

                                   byte[] buf = ByteStream.toByteArray();
                                   ByteStream.close();

                                   ByteArrayInputStream ByteStream1 = new ByteArrayInputStream(buf, 0, ByteStream.size() );
                                   ObjectInputStream in = new ObjectInputStream(ByteStream1);

                                    Layers = (Layers_Repository)in.readObject();
                                    // the text panes come back in the style they were recorded with
                                    for (int i = 0; i < States[Index].Panes.length; i++)
                                      if (States[Index].Panes[i] != null)
                                      {
                                        Layers.Layers[i].scaledTextPane = States[Index].Panes[i];
                                        States[Index].Panes[i].getStyledDocument().setParagraphAttributes(0, States[Index].Panes[i].getDocument().getLength(), States[Index].Styles[i], true);
                                        Layers.Layers[i].setAntiAliasing(Layers.Layers[i].AntiAliasing);
                                      }

                                 }
                                 catch (Exception ioe)
                                 {
                                   ioe.printStackTrace();
                                 };
                                 break;
            case State.MOVE_LAYER :
                                    // A move on an empty layer slot is skipped.
                                    if (Layers.Layers[States[Index].LayersIndex]!=null) Layers.Layers[States[Index].LayersIndex].SetPoint(States[Index].NewPoint);
                                    break;
            case State.SAVE_TEXTPARAM:
                                 // A stored snapshot, as Reindex folds it, has no panes: the
                                 // layer takes the one its style was recorded on.
                                 Layers.SetSelectedLayer(States[Index].LayersIndex);
                                 if (Layers.Layers[States[Index].LayersIndex].scaledTextPane == null)
                                   Layers.Layers[States[Index].LayersIndex].scaledTextPane = States[Index].NewLayer.scaledTextPane;
                                 if (Layers.SelectedLayer != -1) {
				   Layers.Layers[States[Index].LayersIndex].scaledTextPane = undoTextLayer(Layers);
			           Layers.Layers[Layers.SelectedLayer].setScaleEditingText(false);
                                 }
                                 break;
            case State.SAVE_SHAPEPARAM:
                                 Layers.SetSelectedLayer(States[Index].LayersIndex);
                                 if (Layers.SelectedLayer != -1) {
				   Layers.Layers[Layers.SelectedLayer].LineType    = States[Index].LineType;
				   Layers.Layers[Layers.SelectedLayer].LineWidth   = States[Index].LineWidth;
				   Layers.Layers[Layers.SelectedLayer].LineColor   = States[Index].LineColor;
				   Layers.Layers[Layers.SelectedLayer].FillColor   = States[Index].FillColor;
				   Layers.Layers[Layers.SelectedLayer].CornerRadius= States[Index].CornerRadius;
				   Layers.Layers[Layers.SelectedLayer].DashType    = States[Index].DashType;
				   Layers.Layers[Layers.SelectedLayer].FillShape   = States[Index].FillShape;
				   Layers.Layers[Layers.SelectedLayer].AntiAliasing= States[Index].AntiAliasing;
				   Layers.Layers[Layers.SelectedLayer].ChangeShapeParam();
                                 }
			         break;					
   	    case State.LAYER_DOWN:	
                                 if (Layers.SelectedLayer != -1)
					Layers.MoveUp(Layers.SelectedLayer);
				 break;							
	    case State.LAYER_UP:
                                 if (Layers.SelectedLayer != -1)
					Layers.MoveDown(Layers.SelectedLayer);
				 break;							
          };
     }
      Layers.addChangeSelectedLayerActionListener(MainPanel.ChangeSelectedLayerActionListener);
     return Layers;
   }

   /**
    * Drops all states and makes the given layers the only snapshot. Index is set to -1 so
    * addNewLayers puts that snapshot in slot 0.
    */
   public void Clear(Layers_Repository Layers) {
     Index      = -1;
     MaxRedoIndex = Index;
     for (int i = 0; i <= MaxIndex; i++)
     {
        States[i] = new State();
     }

     addNewLayers(Layers);
   }

   /**
    * operation should be one of the State codes. Only LAYER_DOWN and LAYER_UP have Redo cases that
    * replay layer order.
    */
   public void SaveMoveLayer(int operation, Layers_Repository Layers) {
   Reindex();
   Index++;
   States[Index].NewLayers     = Layers;
   States[Index].OperationType = operation;
   States[Index].SelectedLayer = Layers.SelectedLayer;
   MaxRedoIndex = Index;
 }
 /**
  * One history entry. Only the fields that match OperationType are filled in.
  */
 public class State {

   /**
    * 0 marks an unused slot.
    */
   int OperationType = 0;
   Layers_Repository NewLayers;
   Layer    OldLayer;
   Layer    NewLayer;
   int NewImageWidth, NewImageHeight;
   int SelectedLayer;
   StyledDocument doc = null;
   AttributeSet set   = null;
   ScaledTextPane Panes[];   // a full snapshot's text panes by layer index, and their styles
   AttributeSet   Styles[];
   
   Point OldPoint,NewPoint;
   int   LayersIndex;
   int   LayersType = 0;
   int   LineType,LineWidth,CornerRadius, DashType;
	 Color LineColor,FillColor;
   boolean FillShape;
   boolean EditingText = false;
   boolean AntiAliasing = true;
   boolean Enabled = true;
 
   public static final int SAVE_ALL	       = 1;
   public static final int MOVE_LAYER	       = 2;
   /**
    * Redo has no case for this code, so replaying it changes nothing.
    */
   public static final int CHANGE_IMAGE_SIZE   = 3;
   public static final int SAVE_TEXTPARAM = 4;
   public static final int SAVE_SHAPEPARAM = 5;
   public static final int LAYER_DOWN     = 6;
   public static final int LAYER_UP = 7;

   public void saveTextState(AttributeSet set) {
	   this.set = set;
   }

   public void saveShapeState(Layer layer) {
           LineType 	= layer.LineType;
	   LineWidth 	= layer.LineWidth;
	   LineColor	= layer.LineColor;
	   FillColor    = layer.FillColor;
	   CornerRadius = layer.CornerRadius;
	   DashType 	= layer.DashType;
	   FillShape 	= layer.FillShape;
           AntiAliasing = layer.AntiAliasing;
   }

   /**
    * The type code alone, so printStates yields text such as "1 2 2 0 0 ".
    */
   public String toString() {
       return String.valueOf(OperationType);
   }
 };
  
  public String printStates() {
     StringBuffer stb = new StringBuffer();
     for (int i = 0; i < States.length; i++) {
     stb.append(States[i]+" ");
     }
      return stb.toString();
  }
}
