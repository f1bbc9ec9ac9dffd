package com.norsaria.norsaria;

import android.support.v7.app.AppCompatActivity;

public class Student_Moustwa_Mousanid_Activity extends AppCompatActivity {
}
