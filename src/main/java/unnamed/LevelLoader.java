package unnamed;

import java.util.Vector;

public final class LevelLoader {

   public static String levelPath(int levelId) {
      return "/level" + levelId + ".tmx";
   }

   /**
    * Returns [width, height, CSV text, row flags], or null when the file cannot be read or has no
    * CSV layer. Any parse error is swallowed and also gives null.
    */
   public static Vector loadLevel(String levelPath) {
      Vector levelData = null;
      String layerData = null;
      int mapWidth = 1;
      int mapHeight = 1;

      try {
         // Read the XML data from the resource name
         String tmx = GameUtils.readTextResource(levelPath);
         // Load the XML data into the parser
         MarkupNode rootNode = MarkupNode.parse(tmx);

         // Read the parameters from the map XML element
         if (rootNode.tagName.equals("map")) {
            // These values are read and thrown away; a missing numeric attribute still aborts
            // loading through parseInt.
            rootNode.getAttribute("version");
            rootNode.getAttribute("orientation");
            Integer.parseInt(rootNode.getAttribute("width"));
            Integer.parseInt(rootNode.getAttribute("height"));
            Integer.parseInt(rootNode.getAttribute("tilewidth"));
            Integer.parseInt(rootNode.getAttribute("tileheight"));

            // Iterate over all the map subelements
            for (int i = 0; i < rootNode.children.size(); ++i) {
               MarkupNode n =
                        (MarkupNode) rootNode.children.elementAt(i);

               // Read the parameters from the <tileset> XML element
               if (n.tagName.equals("tileset")) {
                  n.getAttribute("firstgid");
                  n.getAttribute("name");
                  n.getAttribute("tilewidth");
                  n.getAttribute("tileheight");

                  // Iterate over all the tileset subelements
                  final Vector e = n.children;
                  for (int j = 0; j < e.size(); ++j) {
                     // Read source, width and height of each tileset child
                     final MarkupNode sn = (MarkupNode) e.elementAt(j);
                     sn.getAttribute("source");
                     Integer.parseInt(sn.getAttribute("width"));
                     Integer.parseInt(sn.getAttribute("height"));
                  }
               }

               // Read the parameters from the <layer> XML element
               if (n.tagName.equals("layer")) {
                  n.getAttribute("name");
                  mapWidth = Integer.parseInt(n.getAttribute("width"));
                  // The layer height is halved because only every other CSV line holds cell data
                  // (see parseCsv).
                  mapHeight = Integer.parseInt(n.getAttribute("height")) >> 1;

                  // Iterate over all the layer subelements
                  final Vector m = n.children;
                  for (int j = 0; j < m.size(); ++j) {
                     MarkupNode sn = (MarkupNode) m.elementAt(j);

                     // Get the layer encoding of each layer child
                     final String encoding = sn.getAttribute("encoding");
                     // Only CSV is accepted; any other encoding throws, which the catch below
                     // turns into a null result.
                     if (encoding.equals("csv")) {
                        // The encoding is CSV so simply copy the text block
                        layerData = sn.text;
                     } else {
                        throw new IllegalArgumentException(
                                 "Unsupported level encoding:" + encoding);
                     }

                  } // end sub element iteration
               }
            } // end rootnode iteration
         }
      } catch (Exception e) {
         layerData = null;
      }

      if (layerData != null) {
         levelData = new Vector();
         levelData.addElement(new Integer(mapWidth)); // level width
         levelData.addElement(new Integer(mapHeight)); // level height
         levelData.addElement(layerData); // level layer data
         // One flag more than the halved height, with odd rows marked true.
         levelData.addElement(makeAlternatingFlags(mapHeight + 1));
         return levelData;
      } else {
         return null;
      }
   }

   /**
    * The grid is indexed [col][row]. Only odd CSV lines are stored, and each non-comma character
    * is read as one digit, so values must be 0 to 9.
    */
   public static byte[][] parseCsv(String csvData, int cols, int rows) {
      byte[][] grid = new byte[cols][rows];

      int col = 0;
      int row = 0;
      int line = 0;

      // Strip out all of the carriage return characters
      final StringBuffer csvCleaned = new StringBuffer();
      for (int i = 0; i < csvData.length(); i++) {
         final char currentChar = csvData.charAt(i);
         if (currentChar != '\r') {
            csvCleaned.append(currentChar);
         }
      }

      // Scan through each of the comma separated values
      final String cleaned = csvCleaned.toString().trim();
      for (int i = 0; i < cleaned.length(); i++) {
         final char currentChar = cleaned.charAt(i);
         switch (currentChar) {
         case ',':
            break;
         case '\n':
            col = 0;
            // Rows advance only after odd lines, so lines 1 and 3 fill rows 0 and 1.
            if ((line > 0) && ((line % 2) != 0)) {
               row++;
            }
            line++;
            break;
         default:
            if ((line > 0) && ((line % 2) != 0)) {
               // Subtracting 48 converts the character '0'..'9' to the number 0..9.
               grid[col][row] = (byte) (currentChar - 48);
            }
            col++;
            break;
         }
      }
      return grid;
   }

   private static boolean[] makeAlternatingFlags(int length) {
      boolean[] result = new boolean[length];
      for (int i = 0; i < length; i++) {
         result[i] = (i % 2) != 0;
      }
      return result;
   }
}
