package calremex;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class JNumberTextField extends JTextField {
	/**
	 * Maximum length; it starts at 0, so no non-empty text is accepted until setCharNumber is
	 * called.
	 */
	int CharNumber;

	protected Document createDefaultModel() {
		return new MyFormattedDocument();
	}

	class MyFormattedDocument extends PlainDocument {
		public MyFormattedDocument() {
		}

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			StringBuffer buffer = new StringBuffer(str);
			// The limit is checked against the raw inserted length before non-digits are stripped.
			// With limit 3, "a5" inserted into a text of two digits is refused.
			if (getLength() + buffer.length() <= CharNumber) {
				for (int i = buffer.length() - 1; i >= 0; i--) {
					char ch = buffer.charAt(i);
					if (!Character.isDigit(ch)) {
						buffer.deleteCharAt(i);

					}
				}
				super.insertString(offs, buffer.toString(), a);
			} else
				super.insertString(offs, "", a);
		}
	}// end of MyFormattedDocument class

	public int getIntValue() {
		if (this.getText() != "") {
			try {
				return Integer.parseInt(this.getText());
			} catch (Exception e) {
				return 0;
			}
		} else
			return 0;
	}// end of getIntValue method

	public void setIntValue(int value) {
		this.setText(new Integer(value).toString());
	}// end of setIntValue method

	public void setCharNumber(int CharNumber) {
		this.CharNumber = CharNumber;
	}// end of setCharNumber method

}
