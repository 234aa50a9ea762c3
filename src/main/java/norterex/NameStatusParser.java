package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public final class NameStatusParser {
   NameStatusParser() {
   }

   // Parses raw diff records: ':<mode> <mode> <hash> <hash> <status>[<score>]\0<path>[\0<path>]\0'
   ChangeSet parse(CommandOutput input) throws IOException {
      Map<String, FileChange> changes = new HashMap();
      String output = input.readOutput();
      if (output == null) {
         return new ChangeSet(Map.of());
      }

      String nul = "\u0000";
      String space = " ";
      String empty = "";
      String delimiter = "[ACDMRTUX\u0000]";
      Scanner scanner = new Scanner(output);

      while(scanner.hasNext()) {
         scanner.useDelimiter(empty);
         if (!scanner.hasNext(":")) {
            break;
         }

         scanner.next();
         scanner.useDelimiter(space);
         scanner.next();
         scanner.next();
         scanner.next();
         scanner.next();
         scanner.useDelimiter(empty);
         scanner.next();
         String status = scanner.next();
         boolean exactRename = false;
         boolean hasSecondPath = false;
         ChangeType type;
         switch (status.charAt(0)) {
            case 'A':
               type = ChangeType.ADD;
               break;
            case 'C':
               type = ChangeType.ADD;
               hasSecondPath = true;
               scanner.useDelimiter(delimiter);
               scanner.next();
               scanner.useDelimiter(empty);
               break;
            case 'D':
               type = ChangeType.DELETE;
               break;
            case 'M':
               type = ChangeType.MODIFY;
               scanner.useDelimiter(delimiter);
               if (scanner.hasNextInt()) {
                  scanner.nextInt();
               }

               scanner.useDelimiter(empty);
               break;
            case 'R':
               type = ChangeType.RENAME;
               hasSecondPath = true;
               scanner.useDelimiter(delimiter);
               if (scanner.next().equals("100")) {
                  exactRename = true;
               }

               scanner.useDelimiter(empty);
               break;
            case 'T':
            case 'U':
            case 'X':
               type = ChangeType.IGNORE;
               break;
            default:
               throw new OutputFormatException("Invalid character '" + status.charAt(0) + "' at position 0 in '" + status + "'");
         }

         scanner.useDelimiter(nul);
         String oldPath = scanner.next();
         String newPath;
         if (hasSecondPath) {
            newPath = scanner.next();
         } else {
            newPath = oldPath;
         }

         boolean pathChanged = !oldPath.equals(newPath);
         changes.put(newPath, new FileChange(oldPath, newPath, type, pathChanged && exactRename));
         scanner.useDelimiter(empty);
         scanner.next();
      }

      return new ChangeSet(changes);
   }
}
