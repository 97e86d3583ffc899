/*
 * Reads the first sheet of a binary .xls workbook with Apache POI HSSF into a matrix of cell text.
 * Procesar opens the path stored by the constructor and sizes the matrix from row 0 and the last
 * row number. For each present cell it calls TipoCelda and keeps only the value from the
 * four-element result. TipoCelda picks a type label and value by cell type, and isNumeric relabels
 * parseable values as NUMBER. Rows missing from the sheet leave their matrix row holding nulls,
 * while missing cells in present rows become "".
 */
package com.elbezo.parseo;

import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.elbezo.bd.vo.CoviNumberVO;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class CoviXLS {

    public ArrayList Filas = new ArrayList();
    String RutaXLS = "";

    /**
     * Only stores the path; the file is not opened until Procesar runs.
     */
    public CoviXLS(String RutaXLS) throws Exception {
        this.RutaXLS = RutaXLS;
    }

    /**
     *Procesa excel *.xls
     * @return Matriz de String [Filas][Columnas] con los datos detectados del excel
     * @throws java.lang.Exception
     */
    public String[][] Procesar() throws Exception {
        FileInputStream fs = null;
        HSSFWorkbook wb = null;
        String Retorno[][] = null;
        try {
            fs = new FileInputStream(RutaXLS);
            wb = new HSSFWorkbook(fs);
            HSSFSheet sheet = wb.getSheetAt(0);
            int Columnas, Nulas;
            HSSFRow row = sheet.getRow(0);
            // The physical count skips undefined cells, so a header using columns 0, 1 and 3 gives
            // width 3 and column 3 is never read.
            Columnas = row.getPhysicalNumberOfCells();
            // The matrix is sized from the last row number and the cell count of row 0. Row 0's
            // width fixes the number of columns read from every row.
            int rows = sheet.getLastRowNum() + 1; // Ingresamos el numero de filas
            Retorno = new String[rows][Columnas];
            for (int i = 0; i < rows; i++) {
                row = sheet.getRow(i);
                if (row != null) {
                    int cells = Columnas;
                    Nulas = 0;
                    for (int j = 0; j < cells; j++) {
                        HSSFCell cell = row.getCell(j);
                        if (cell != null) {
                            // The row index is passed so that TipoCelda can treat row 0 as a
                            // header row.
                            String[] Valores = TipoCelda(cell, i);
                            String Valor = Valores[1];
                            Retorno[i][j] = Valor;
                        } else {
                            Retorno[i][j] = "";
                            Nulas++;
                        }

                    }

                }

            }

        } catch (Exception e) {
            // A missing file, an unreadable workbook or an empty first row reaches the caller.
            e.printStackTrace();
            throw e;
        }



        return Retorno;
    }

    /**
     * Returns {type, value, integer length + 1, decimal length}. For 12.5 in row 3, ValorStr is
     * "12.5", TamEntero is 2 and TamDecimal is 2 (point plus digit). The value is not whole, so it
     * stays "12.5", and the result is {"NUMBER", "12.5", "38", "2"}.
     */
    private String[] TipoCelda(HSSFCell cell, int i) {
        // Cell types with no case below keep this label, which carries the numeric type code.
        String Tipo = "indefinido" + cell.getCellType();
        String Valor = "";
        int TamEntero = 0, TamDecimal = 0;
        switch (cell.getCellType()) {
            case HSSFCell.CELL_TYPE_FORMULA:
                Tipo = "FORMULA";
                // The value is the formula text, not its computed result.
                System.out.println("Formula:" + cell.getCellFormula());
                Valor = cell.getCellFormula();
                break;
            case HSSFCell.CELL_TYPE_NUMERIC:
                Tipo = "NUMBER";
                double ValorD = cell.getNumericCellValue();
                String ValorStr = String.valueOf(ValorD);
                // Double text switches to exponent form from 10^7 upward, e.g. "1.2345678E7". The
                // split on "e" detects this, and CoviNumberVO then supplies the replacement text.
                String[] ArrValorE = ValorStr.toLowerCase().split("e");
                Valor = ValorStr;
                if (ArrValorE.length > 1) {
                    CoviNumberVO val = new CoviNumberVO(ValorStr);
                    Valor = val.getNumero();
                }
                TamEntero = ((Valor.indexOf(".") == -1) ? Valor.length() : Valor.indexOf("."));
                TamDecimal = (Valor.length() - TamEntero);
                // In row 0 every numeric cell is read as a date and shown as abbreviated month and
                // two-digit year. If that throws, the number text is kept.
                if (i == 0) {
                    try {
                        Date Fecha = cell.getDateCellValue();
                        DateFormat fmt = new SimpleDateFormat("MMM yy");
                        Valor = fmt.format(Fecha);

                    }
                    catch (Exception e) {
                    }
                }	
                else {
                    try {
                        // A whole value drops ".0", so 42.0 becomes "42". Values beyond int range
                        // fail this comparison and keep their text.
                        if (ValorD == (int) ValorD) {
                            Valor = "" + ((int) ValorD);
                        }
                    } catch (Exception e) {
                    }

                }
                TamEntero =37;

                break;
            case HSSFCell.CELL_TYPE_BOOLEAN:
                Tipo = "BOOLEAN";
                Valor = "" + cell.getBooleanCellValue();
                break;
            case HSSFCell.CELL_TYPE_BLANK:
                Tipo = "NUMBER";
                Valor = "0";
                break;
            case HSSFCell.CELL_TYPE_STRING:
                Tipo = "VARCHAR2";
                Valor = cell.getStringCellValue();
                // Text reading "null" in any case, or empty text, becomes "--".
                if (Valor.equalsIgnoreCase("null") || Valor.isEmpty() || Valor.equals(null)) {
                    Valor = "--";
                }
                break;
        }
        // Every row 0 cell, and any value Double.parseDouble accepts (such as text "12"), ends up
        // labelled NUMBER.
        if (isNumeric(Valor)||i==0) {
            Tipo = "NUMBER";
        }
        // Only non-numeric branches leave TamEntero at 0, so the value length is used instead;
        // "--" gives 2, returned as "3".
        TamEntero = (TamEntero == 0 ? Valor.length() : TamEntero);
        return new String[]{Tipo, Valor, (TamEntero + 1) + "", TamDecimal + ""};
    }
	
	
        /**
         * Returns true exactly when Double.parseDouble accepts the text, which includes forms like
         * "NaN" and surrounding spaces.
         */
        private boolean isNumeric(String cadena){
		try {
			Double.parseDouble(cadena);
			return true;
		} catch (NumberFormatException nfe){
			return false;
		}
	}

}
