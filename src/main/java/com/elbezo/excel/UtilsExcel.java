/*
 * Static helpers over Apache POI: type checks and typed reads on cells of .xls (HSSF) rows, with
 * some overloads for .xlsx (XSSF) rows, text conversion of any cell, and writing a simple .xls
 * file. The valorCeldaExcel overloads turn a cell into trimmed text. Blank and error cells give
 * "", booleans give "si" or "no", date-formatted numbers go through CoviFecha, and whole numbers
 * drop the ".0". Formula cells are evaluated in place only when a workbook is passed. The typed
 * getters expect the row and the cell to exist; a missing cell makes them throw
 * NullPointerException.
 */
package com.elbezo.excel;

import com.elbezo.logs.CoviLog;
import com.elbezo.util.CoviFecha;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class UtilsExcel
{
    
    /**
     * Retorna True si el objeto de POI es numerico
     * @param cell
     * @return 
     */
    public static boolean excelEsNumero(HSSFCell cell)
    {
        if (cell == null)
        {
            return false;
        }
        // POI stores dates as numbers, so a date-formatted cell also counts as numeric here. A
        // formula cell reports CELL_TYPE_FORMULA even when its result is a number, so it gives
        // false.
        if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Retorna true si el objeto es texto
     * @param cell
     * @return 
     */
    public static boolean excelEsTexto(HSSFCell cell)
    {
        if (cell == null)
        {
            return false;
        }
        if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Retorna true si el objeto es una fecha
     * @param cell
     * @return 
     */
    public static boolean excelEsFecha(HSSFCell cell)
    {
        try
        {
            if (cell == null)
            {
                return false;
            }
            // The test rests on whether the conversion succeeds, not on the cell's format. A plain
            // number can yield a date, and a text cell makes getDateCellValue throw, which ends in
            // false.
            CoviFecha aux = new CoviFecha(cell.getDateCellValue()); 
            
            if (aux.getFechaDate() != null)
            {
                return true;
            }
            return false;
        }
        catch(Exception err)
        {
            return false;
        }
        
    }
    
    /**
     * Retorna true si el objeto esta en blanco
     * @param cell
     * @return 
     */
    public static boolean excelEsBlanco(HSSFCell cell)
    {
        // Unlike the other checks, a null cell counts as blank here.
        if (cell == null || (cell.getCellType() == HSSFCell.CELL_TYPE_BLANK))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Devuelve el entero contenido en la celda indicada del objeto POI
     * @param row
     * @param col
     * @return 
     */
    public static int excelGetInt(HSSFRow row,int col)
    {
        HSSFCell cell = row.getCell((short) col);
        // The cast truncates toward zero, so 7.9 gives 7. A text cell makes getNumericCellValue
        // throw.
        return (int)cell.getNumericCellValue();
    }
    
    public static int excelGetInt(XSSFRow row,int col)
    {
        XSSFCell cell = row.getCell((short) col);
        return (int)cell.getNumericCellValue();
    }
    
    /**
     * Devuelve el long contenido en la celda indicada del objeto POI
     * @param row
     * @param col
     * @return 
     */
    public static long excelGetLong(HSSFRow row,int col)
    {
        HSSFCell cell = row.getCell( (short) col);
        // Truncates the same way as excelGetInt, but keeps values beyond the int range.
        return (long)cell.getNumericCellValue();
    }
    
    public static long excelGetLong(XSSFRow row,int col)
    {
        XSSFCell cell = row.getCell( (short) col);
        return (long)cell.getNumericCellValue();
    }
    
    /**
     * Retorna un float de un objeto POI
     * @param row
     * @param col
     * @return 
     */
    public static double excelGetFloat(HSSFRow row,int col)
    {
        HSSFCell cell = row.getCell((short) col);
        // The value is returned as a double despite the method name, with no narrowing to float.
        return cell.getNumericCellValue();
    }
    
    /**
     * Retorna un float de un objeto POI de la version 2007 para arriba
     * @param row
     * @param col
     * @return 
     */
    public static double excelGetFloat(XSSFRow row,int col)
    {
        // The banner lines are built only in debug mode, so normal calls skip the logging cost.
        if (CoviLog.isDebugMode())
        {
            CoviLog.escribirLogDebug(UtilsExcel.class,"*******************************************************************************");
            CoviLog.escribirLogDebug(UtilsExcel.class,"* Inicio Metodo excelGetFloat\t\t\t\t\t\t\t*");
            CoviLog.escribirLogDebug(UtilsExcel.class,"*******************************************************************************");
        }
        XSSFCell cell = row.getCell((short) col);
        double result = cell.getNumericCellValue();
        if (CoviLog.isDebugMode())
        {
            CoviLog.escribirLogDebug(UtilsExcel.class,"*******************************************************************************");
            CoviLog.escribirLogDebug(UtilsExcel.class,"* Fin Metodo excelGetFloat                                                    *");
            CoviLog.escribirLogDebug(UtilsExcel.class,"* Retorno: "+result+"                                                     *");
            CoviLog.escribirLogDebug(UtilsExcel.class,"*******************************************************************************");
        }
        return result;
    }
    
    /**
     * Verifica si una fila en excel esta en blanco
     * @param row
     * @param col
     * @return 
     */
    public static boolean excelFilaEnBlanco(HSSFRow row,int col)
    {
        boolean result = true;
        int i;
        // Only columns 0 to col-1 are checked, so col of 0 or less gives true. The loop does not
        // stop at the first filled cell; later cells cannot set the result back to true.
        for (i = 0;i < col;i++)
        {
            HSSFCell cell = row.getCell((short)i);
            if (cell != null)
            {
                if (!excelEsBlanco(cell))
                {
                    result = false;
                }
            }
        }
        return result;
    }
    
    /**
     * Retorna un string de un objeto POI
     * @param row
     * @param col
     * @return 
     */
    public static String excelGetString(HSSFRow row,int col)
    {
        HSSFCell cell = row.getCell((short) col);
        // Only string cells are expected here. A missing cell throws NullPointerException.
        return cell.getStringCellValue();
    }
    
    /**
     * Retorna una fecha  de un objeto POI
     * @param row
     * @param col
     * @return 
     */
    public static CoviFecha excelGetFechas(HSSFRow row,int col)
    {
        HSSFCell cell = row.getCell((short) col);
        return new CoviFecha(cell.getDateCellValue());
    }
    
    /**
     * Retorna el valor de una celda convertida a string
     * @param cell
     * @return 
     */
    public static String valorCeldaExcel(HSSFCell cell)
    {
        // With no workbook there is no evaluator, so formula cells come out as "".
        return valorCeldaExcel(cell,null);
    }
    
    
    /**
     * Retorna el valor de una celda convertida a string
     * @param cell
     * @return 
     */
    public static String valorCeldaExcel(HSSFCell cell,HSSFWorkbook wb)
    {
        String result = "";
        HSSFFormulaEvaluator evaluator = null;
        
        if (wb != null)
        {
            // A new evaluator is built on every call, even when the cell turns out to be null.
            evaluator = wb.getCreationHelper().createFormulaEvaluator();
        }
        
        if (cell == null)
        {
            return "";
        }
        
        try
        {
            switch(cell.getCellType())
            {
                case Cell.CELL_TYPE_BLANK:
                {
                    result = "";
                    break;
                }
                case Cell.CELL_TYPE_BOOLEAN:
                {
                    if (cell.getBooleanCellValue())
                    {
                        result = "si";
                    }
                    else
                    {
                        result = "no";
                    }
                    break;
                }
                case Cell.CELL_TYPE_STRING:
                {
                    result = cell.getStringCellValue();
                    break;
                }
                case Cell.CELL_TYPE_FORMULA:
                {
                    if (evaluator != null)
                    {
                        // evaluateInCell replaces the formula in the workbook with its result. The
                        // recursive call then formats the cell by its new type: a cell holding
                        // =1+1 becomes numeric 2 and gives "2".
                        evaluator.evaluateInCell(cell);
                        result = valorCeldaExcel(cell);
                    }
                    else
                    {
                        result = "";
                        break;
                    }
                    break;
                }
                case Cell.CELL_TYPE_ERROR:
                {
                    result = "";
                    break;
                }
                case Cell.CELL_TYPE_NUMERIC:
                {
                    double aux;
                    // The date-format test comes before the numeric read, so a date-formatted
                    // number is shown as a date, never as its day count.
                    if (HSSFDateUtil.isCellDateFormatted(cell))
                    {
                        result = new CoviFecha(cell.getDateCellValue())+"";
                    }
                    else
                    {
                        aux = cell.getNumericCellValue();
                        // A value with a fraction, positive or negative, keeps the double text,
                        // e.g. -3.25 gives "-3.25". A whole value is cast to long, so 42.0 gives
                        // "42" instead of "42.0".
                        if ( (aux%1) != 0.0d)
                        {
                            result = aux+"";
                        }
                        else
                        {
                            result = ((long)aux)+"";
                        }
                        
                    }
                    break;
                }
            }
        }
        catch(Exception err)
        {
            // Errors are only logged, never thrown. The caller gets whatever result held before
            // the failure, usually "".
            CoviLog.escribirLogError(UtilsExcel.class,"General:valorCeldaExcel ",err);
        }
        // Surrounding spaces are removed, so " abc " gives "abc".
        return result.trim();
    }
    
    
    /**
     * Retorna un valor de una celda de excel v 2007 en adelante
     * @param cell 
     * @return 
     */
    public static String valorCeldaExcel(XSSFCell cell)
    {
        return valorCeldaExcel(cell,null);
    }
    
    
    /**
     * Retorna un valor de una celda de excel v 2007 en adelante
     * @param cell
     * @param wb
     * @return 
     */
    public static String valorCeldaExcel(XSSFCell cell,XSSFWorkbook wb)
    {
        String result = "";
        
        try
        {
            // The evaluator is created inside the try, so a failure there is logged rather than
            // thrown.
            XSSFFormulaEvaluator evaluator = null;
            
            if (wb != null)
            {
                evaluator = wb.getCreationHelper().createFormulaEvaluator();
            }
            
            if (cell == null)
            {
                return "";
            }
            switch(cell.getCellType())
            {
                case Cell.CELL_TYPE_BLANK:
                {
                    result = "";
                    break;
                }
                case Cell.CELL_TYPE_BOOLEAN:
                {
                    if (cell.getBooleanCellValue())
                    {
                        result = "si";
                    }
                    else
                    {
                        result = "no";
                    }
                    break;
                }
                case Cell.CELL_TYPE_STRING:
                {
                    result = cell.getStringCellValue();
                    break;
                }
                case Cell.CELL_TYPE_FORMULA:
                {
                    if (evaluator != null)
                    {
                        evaluator.evaluateInCell(cell);
                        result = valorCeldaExcel(cell);
                    }
                    else
                    {
                        result = "";
                        break;
                    }
                    break;
                }
                case Cell.CELL_TYPE_ERROR:
                {
                    result = "";
                    break;
                }
                case Cell.CELL_TYPE_NUMERIC:
                {
                    double aux;
                    if (DateUtil.isCellDateFormatted(cell))
                    {
                        result = new CoviFecha(cell.getDateCellValue())+"";
                    }
                    else
                    {
                        aux = cell.getNumericCellValue();
                        // Same fraction rule as the HSSF version: 2.5 stays "2.5" and 2.0 becomes
                        // "2".
                        if ( (aux%1) != 0.0d)
                        {
                            result = aux+"";
                        }
                        else
                        {
                            result = ((long)aux)+"";
                        }
                        
                    }
                    break;
                }
            }
        }
        catch(Exception err)
        {
            CoviLog.escribirLogError(UtilsExcel.class,"General:valorCeldaExcel ",err);
        }
        
        // Guards the trim below in case the string read left result null.
        if (result == null)
        {
            result = "";   
        }
        return result.trim();
    }
    
    /**
     * Writes an .xls workbook whatever extension rutaArchivo has. Headers go in row 0 and each
     * datos row goes one row lower. Every value is stored as text, so numbers in datos are not
     * numeric cells, and rows may have different lengths.
     */
    public static void generarExcel(String rutaArchivo,String nombreHoja,String[] encabezados,String[][] datos,boolean abrir) throws Exception
    {
        File archivoXLS = new File(rutaArchivo);
        if (archivoXLS.exists())
        {
            // Any existing file is removed first, so the output never keeps content from an
            // earlier run. The result of delete is not checked.
            archivoXLS.delete();
        }
        
        archivoXLS.createNewFile();
        Workbook libro = new HSSFWorkbook();
        FileOutputStream archivo = new FileOutputStream(archivoXLS);

        Sheet hoja = libro.createSheet(nombreHoja);
        Row fila = hoja.createRow(0);
        
        
        /* Crear encabezados */
        for (int f = 0;f < encabezados.length;f++)
        {
            Cell celda = fila.createCell(f);
            celda.setCellValue(encabezados[f]);
        }
        
        for (int f = 0;f < datos.length;f++)
        {
            // The offset of one leaves row 0 for the headers: datos[0] lands in row 1.
            fila = hoja.createRow(f + 1);
            for (int c = 0;c < datos[f].length;c++)
            {
                Cell celda = fila.createCell(c);
                celda.setCellValue(datos[f][c]);
            }
        }
        
        // The whole workbook is written before the stream is closed. The file is opened only after
        // it is complete.
        libro.write(archivo);
        archivo.close();
        
        if (abrir)
        {
            // Opens the file with the system's default application. Desktop.getDesktop throws in
            // headless environments.
            Desktop.getDesktop().open(archivoXLS);
        }  
    }
}
