package com.norsaria.norsaria;

import android.support.v7.app.AppCompatActivity;

public class GroupStudentActivity extends AppCompatActivity {
}
