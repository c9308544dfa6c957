/*
 * Part of the stand-ins: reads the records they work on from CSV files in the folder that the
 * system property stub.data.dir names. The first line holds the column names; a cell of the form
 * yyyy-MM-dd reads as a Date, a whole number as a Long, an empty cell as null, anything else as
 * a String.
 */
package kd.hr.hbp.business.servicehelper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.HRDateTimeUtils;

final class StubData {
    static final String DATA_DIR = "stub.data.dir";

    private StubData() {
    }

    static List<Map<String, Object>> read(String fileName) {
        String dataDir = System.getProperty(DATA_DIR);
        if (dataDir == null) {
            throw new IllegalStateException("set the system property " + DATA_DIR + " to the folder of the stand-ins' CSV files");
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(dataDir, fileName));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String[] header = lines.get(0).split(",", -1);
        List<Map<String, Object>> records = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] cells = line.split(",", -1);
            Map<String, Object> record = new HashMap<>();
            for (int index = 0; index < header.length; index++) {
                record.put(header[index].trim(), typed(cells[index].trim()));
            }
            records.add(record);
        }
        return records;
    }

    private static Object typed(String cell) {
        try {
            if (cell.isEmpty()) {
                return null;
            } else if (cell.matches("\\d{4}-\\d{2}-\\d{2}")) {
                return HRDateTimeUtils.parseDate(cell);
            } else if (cell.matches("-?\\d+")) {
                return Long.valueOf(cell);
            }
            return cell;
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date " + cell, e);
        }
    }
}
