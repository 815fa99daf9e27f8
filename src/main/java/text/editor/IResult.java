/*
 * Supplies a source folder and receives result rows for a search type and query.
 */
package text.editor;

import java.io.File;
import java.util.ArrayList;

public interface IResult {
   File getSrcFolder();

   void addResult(SearchType type, String query, ArrayList<String[]> lst);
}
