package com.elbezo.bd.conector;

class Atributo{

    public String Nombre = "";
    public String Valor  = "";

    
    public Atributo(String Nombre,String Valor){

        this.Nombre = Nombre;
        this.Valor  = Valor;

    }

    // para desempaquetar el atributo de esta clase
    public String[] GetAtributo(){

        // Returns a new two-element array each call, name at index 0 and value at index 1.
        return new String[]{Nombre,Valor};

    }

}
