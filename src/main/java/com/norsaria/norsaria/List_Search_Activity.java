package com.norsaria.norsaria;

import android.support.v7.app.AppCompatActivity;

public class List_Search_Activity extends AppCompatActivity {
}
